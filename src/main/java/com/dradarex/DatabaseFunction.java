/*
 * Binds a row id and a Session into a Database.DatabaseFunction whose apply forwards both to
 * Database.applyToDatabase.
 */
package com.dradarex;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseFunction implements Database.DatabaseFunction {
  private final long id;
  private final Session session;

  private DatabaseFunction(long id, Session session) {
    this.id = id;
    this.session = session;
  }

  public static Database.DatabaseFunction create(long id, Session session) {
    return new DatabaseFunction(id, session);
  }

  @Override
  public Object apply(Object db) {
    // The cast throws ClassCastException if the argument is not an SQLiteDatabase.
    return Database.applyToDatabase(id, session, (SQLiteDatabase) db);
  }
}
