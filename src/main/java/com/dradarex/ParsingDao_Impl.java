/*
 * Each write runs in its own transaction that commits only when the adapter call returns without
 * throwing, so a failure leaves the table unchanged. Insert and update share bindColumns, so both
 * write the same six values in the same order, and update then binds the id again as its WHERE
 * key. getAllTasks reads each row back into a new DownloadTask through the mapping the class
 * comment gives.
 */
package com.dradarex;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * ParsingDao over the ParsingEntity table: id = index, url = sourceUrl, source = title and
 * sourceColor = progress of a DownloadTask.
 */
public final class ParsingDao_Impl implements ParsingDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DownloadTask> __insertionAdapterOfDownloadTask;

    private final EntityDeletionOrUpdateAdapter<DownloadTask> __deletionAdapterOfDownloadTask;

    private final EntityDeletionOrUpdateAdapter<DownloadTask> __updateAdapterOfDownloadTask;

    public ParsingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadTask = new EntityInsertionAdapter<DownloadTask>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `ParsingEntity` (`id`,`url`,`status`,`timestamp`,`source`,`sourceColor`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
                bindColumns(stmt, value);
            }
        };
        this.__deletionAdapterOfDownloadTask = new EntityDeletionOrUpdateAdapter<DownloadTask>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ParsingEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
                // Only the id is bound, so a task whose index matches no row deletes nothing and
                // delete returns 0.
                stmt.bindLong(1, value.getIndex());
            }
        };
        this.__updateAdapterOfDownloadTask = new EntityDeletionOrUpdateAdapter<DownloadTask>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `ParsingEntity` SET `id` = ?,`url` = ?,`status` = ?,`timestamp` = ?,`source` = ?,`sourceColor` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTask value) {
                bindColumns(stmt, value);
                // Position 7 is the WHERE key, taken from the same getIndex as position 1, so a
                // row keeps its id; an index matching no row updates nothing and returns 0.
                stmt.bindLong(7, value.getIndex());
            }
        };
    }

    /**
     * Positions 1 to 6 follow the column order of both the INSERT and the UPDATE statements, so
     * changing one column list means changing this method too.
     */
    private static void bindColumns(SupportSQLiteStatement stmt, DownloadTask value) {
        // An index of 0 becomes NULL only in the INSERT through nullif; the UPDATE binds it as 0.
        stmt.bindLong(1, value.getIndex());
        // A null url or title is bound with bindNull rather than bindString, and reads back as
        // null in getAllTasks.
        if (value.getSourceUrl() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getSourceUrl());
        }
        stmt.bindLong(3, value.getStatus());
        stmt.bindLong(4, value.getTimestamp());
        if (value.getTitle() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getTitle());
        }
        stmt.bindLong(6, value.getProgress());
    }

    @Override
    public long[] insert(DownloadTask... tasks) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Holds one row id per task, in the order passed; the ids are not written back into
            // the tasks.
            long[] _result = __insertionAdapterOfDownloadTask.insertAndReturnIdsArray(tasks);
            // Skipped when the adapter throws, so endTransaction rolls back the whole batch rather
            // than keeping the rows inserted before the failure.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(DownloadTask task) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the number of rows changed, 0 when no row has the task's id.
            int _total = __updateAdapterOfDownloadTask.handle(task);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(DownloadTask task) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = __deletionAdapterOfDownloadTask.handle(task);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DownloadTask> getAllTasks() {
        // The query takes 0 arguments; the statement is released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ParsingEntity", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once before the loop, and a missing column throws here
            // rather than inside it.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSourceColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceColor");
            final List<DownloadTask> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownloadTask _item = new DownloadTask();
                _item.setIndex(_cursor.getInt(_cursorIndexOfId));
                _item.setSourceUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setTitle(_cursor.getString(_cursorIndexOfSource));
                // The sourceColor column comes back as progress, mirroring position 6 in
                // bindColumns.
                _item.setProgress(_cursor.getInt(_cursorIndexOfSourceColor));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping a row throws, so the cursor is closed and the statement is
            // released either way.
            _cursor.close();
            _statement.release();
        }
    }
}
