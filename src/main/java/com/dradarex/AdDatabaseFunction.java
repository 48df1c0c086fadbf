/*
 * Wraps a Database and a Session in a Database.DatabaseFunction. create stores both, and apply
 * casts its argument to SQLiteDatabase, passes all three to Database.runFunction and returns that
 * result.
 */
package com.dradarex;

import android.database.sqlite.SQLiteDatabase;

final class AdDatabaseFunction implements Database.DatabaseFunction {
    private final Database owner;
    private final Session argument;

    private AdDatabaseFunction(Database owner, Session argument) {
        this.owner = owner;
        this.argument = argument;
    }

    public static Database.DatabaseFunction create(Database owner, Session argument) {
        return new AdDatabaseFunction(owner, argument);
    }

    @Override
    public Object apply(Object db) {
        return Database.runFunction(owner, argument, (SQLiteDatabase) db);
    }
}
