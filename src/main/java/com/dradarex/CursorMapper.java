/*
 * Adapts Database.readNextCallTime to the Database.DatabaseFunction interface through one shared
 * stateless instance, casting each argument to a Cursor.
 */
package com.dradarex;

import android.database.Cursor;

final class CursorMapper implements Database.DatabaseFunction {
  private static final CursorMapper instance = new CursorMapper();

  private CursorMapper() {}

  public static Database.DatabaseFunction getInstance() {
    return instance;
  }

  @Override
  public Object apply(Object object) {
    return Database.readNextCallTime((Cursor)object);
  }
}
