package com.dradarex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.util.PriorityMapping;

/**
 * The transport event store's steps over its database (see AppDatabase), each run as a
 * DatabaseFunction on the database handle or on a cursor.
 */
final class Database {
    /**
     * One step of the store, on an SQLiteDatabase or a Cursor.
     */
    interface DatabaseFunction {
        Object apply(Object input);
    }

    /**
     * Whether the session has events waiting to be sent.
     */
    static Object runFunction(Database owner, Session session, SQLiteDatabase db) {
        Long contextId = owner.findContextId(session, db);
        if (contextId == null) {
            return false;
        }
        try (Cursor cursor = db.rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()})) {
            return cursor.moveToNext();
        }
    }

    /**
     * The next call time in the cursor's first row, or 0 when it has none.
     */
    static Object readNextCallTime(Cursor cursor) {
        return cursor.moveToNext() ? cursor.getLong(0) : 0L;
    }

    /**
     * Records when the session may next call its backend, adding the session's row if it has none.
     */
    static Object applyToDatabase(long nextCallTime, Session session, SQLiteDatabase db) {
        int priority = PriorityMapping.toInt(session.getPriority());
        ContentValues values = new ContentValues();
        values.put("next_request_ms", nextCallTime);
        String[] key = {session.getBackendName(), String.valueOf(priority)};
        if (db.update("transport_contexts", values, "backend_name = ? and priority = ?", key) < 1) {
            values.put("backend_name", session.getBackendName());
            values.put("priority", priority);
            db.insert("transport_contexts", null, values);
        }
        return null;
    }

    private Long findContextId(Session session, SQLiteDatabase db) {
        String[] key = {session.getBackendName(), String.valueOf(PriorityMapping.toInt(session.getPriority()))};
        try (Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? and priority = ?", key)) {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        }
    }
}
