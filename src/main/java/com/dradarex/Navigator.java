/*
 * Wraps a SQLite database with three tables: bookmarks and history, each holding title, url and
 * time, and a whitelist of unique domains. The constructor only creates the open helper. open must
 * run before any query, because every table method goes through the database field. Bookmark and
 * history rows are identified by url and time together, and both lists come back with the newest
 * first.
 */
package com.dradarex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's store of bookmarks, history and whitelisted domains. Open it before use and close
 * it after.
 */
public class Navigator {
    private static final String DATABASE_NAME = "ninja.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_WHITELIST = "whitelist";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_DOMAIN = "domain";

    private final Helper helper;
    /**
     * Null until open is called. Each open replaces it.
     */
    private SQLiteDatabase database;

    public Navigator(Context context) {
        helper = new Helper(context);
    }

    public void open(boolean writable) {
        // The helper runs onCreate to build the three tables the first time the file is opened.
        database = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public void close() {
        // This closes the helper's database, but the field still points to it, so any later call
        // needs another open.
        helper.close();
    }

    public List<Record> listBookmarks() {
        // Bookmarks share listRecords with history, so they are also ordered newest first.
        return listRecords(TABLE_BOOKMARKS);
    }

    /** Newest first. */
    public List<Record> listHistory() {
        return listRecords(TABLE_HISTORY);
    }

    public boolean checkBookmark(String url) {
        if (url == null) {
            return false;
        }
        // Try-with-resources closes the cursor. moveToFirst is true when at least one row has
        // exactly this url.
        try (Cursor cursor = database.query(TABLE_BOOKMARKS, new String[]{COLUMN_URL},
                COLUMN_URL + " = ?", new String[]{url}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public void addBookmark(Record record) {
        // The url column has no unique constraint, so adding the same url twice gives two rows.
        // checkBookmark can be used to guard against this.
        database.insert(TABLE_BOOKMARKS, null, values(record));
    }

    public void deleteBookmark(Record record) {
        deleteRecord(TABLE_BOOKMARKS, record);
    }

    public void deleteBookmarkByUrl(String url) {
        if (url != null) {
            // Removes every bookmark row with this url, whatever its time.
            database.delete(TABLE_BOOKMARKS, COLUMN_URL + " = ?", new String[]{url});
        }
    }

    /** Saves the record's title. */
    public void updateBookmark(Record record) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, record.getTitle());
        // The row is found by url and time, so a record whose time differs from the stored one
        // changes nothing.
        database.update(TABLE_BOOKMARKS, values, COLUMN_URL + " = ? AND " + COLUMN_TIME + " = ?",
                new String[]{record.getUrl(), String.valueOf(record.getTime())});
    }

    public void addHistory(Record record) {
        database.insert(TABLE_HISTORY, null, values(record));
    }

    public void deleteHistory(Record record) {
        deleteRecord(TABLE_HISTORY, record);
    }

    public void clearHistory() {
        // A null where clause deletes every history row.
        database.delete(TABLE_HISTORY, null, null);
    }

    public List<String> listDomains() {
        List<String> domains = new ArrayList<>();
        try (Cursor cursor = database.query(TABLE_WHITELIST, new String[]{COLUMN_DOMAIN},
                null, null, null, null, COLUMN_DOMAIN)) {
            while (cursor.moveToNext()) {
                domains.add(cursor.getString(0));
            }
        }
        return domains;
    }

    /** A domain already listed is kept once. */
    public void addDomain(String domain) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOMAIN, domain);
        // A duplicate domain breaks the column's UNIQUE constraint. CONFLICT_IGNORE then skips the
        // insert instead of throwing.
        database.insertWithOnConflict(TABLE_WHITELIST, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private List<Record> listRecords(String table) {
        List<Record> records = new ArrayList<>();
        try (Cursor cursor = database.query(table, new String[]{COLUMN_TITLE, COLUMN_URL, COLUMN_TIME},
                null, null, null, null, COLUMN_TIME + " DESC")) {
            while (cursor.moveToNext()) {
                // Indexes 0, 1 and 2 follow the projection order: title, url, time.
                records.add(new Record(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return records;
    }

    private void deleteRecord(String table, Record record) {
        // Url and time must both match, so two visits to the same url at different times are
        // deleted separately.
        database.delete(table, COLUMN_URL + " = ? AND " + COLUMN_TIME + " = ?",
                new String[]{record.getUrl(), String.valueOf(record.getTime())});
    }

    private static ContentValues values(Record record) {
        ContentValues values = new ContentValues();
        // A null title is stored as an empty string, so rows added here never read back a null
        // title.
        values.put(COLUMN_TITLE, record.getTitle() == null ? "" : record.getTitle());
        values.put(COLUMN_URL, record.getUrl());
        values.put(COLUMN_TIME, record.getTime());
        return values;
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (" + COLUMN_TITLE + " TEXT, "
                    + COLUMN_URL + " TEXT, " + COLUMN_TIME + " INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + COLUMN_TITLE + " TEXT, "
                    + COLUMN_URL + " TEXT, " + COLUMN_TIME + " INTEGER)");
            // This UNIQUE constraint is what addDomain's conflict handling relies on.
            db.execSQL("CREATE TABLE " + TABLE_WHITELIST + " (" + COLUMN_DOMAIN + " TEXT UNIQUE)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
