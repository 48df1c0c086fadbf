/*
 * Implements MediaDao over Room's runtime. The constructor builds three statement adapters once.
 * Each write runs its adapter inside its own transaction, which commits only if the adapter
 * returns without throwing. Insert and update share bindColumns, so both bind the thirteen columns
 * in the order of their SQL column lists, while delete binds only the id. getAllMedia maps each
 * cursor row into a new MediaItem using column indexes looked up by name.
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

/** MediaDao over the MediaEntity table, one column per MediaItem column property. */
public final class MediaDao_Impl implements MediaDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<MediaItem> __insertionAdapterOfMediaItem;

    private final EntityDeletionOrUpdateAdapter<MediaItem> __deletionAdapterOfMediaItem;

    private final EntityDeletionOrUpdateAdapter<MediaItem> __updateAdapterOfMediaItem;

    public MediaDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // This adapter binds by position, so the column list in its query must keep the order that
        // bindColumns uses.
        this.__insertionAdapterOfMediaItem = new EntityInsertionAdapter<MediaItem>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so a new row gets the next id.
                return "INSERT OR REPLACE INTO `MediaEntity` (`id`,`title`,`path`,`thumbnail`,`url`,`thumbnailWidth`,`thumbnailHeight`,`timestamp`,`downloadId`,`source`,`sourceUrl`,`sourceColor`,`mediaType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaItem value) {
                bindColumns(stmt, value);
            }
        };
        // The delete matches on id alone, so the other fields of the item passed in play no part.
        this.__deletionAdapterOfMediaItem = new EntityDeletionOrUpdateAdapter<MediaItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MediaEntity` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaItem value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // UPDATE OR ABORT makes a constraint failure throw from this statement. Since the
        // transaction is then never marked successful, it is rolled back.
        this.__updateAdapterOfMediaItem = new EntityDeletionOrUpdateAdapter<MediaItem>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MediaEntity` SET `id` = ?,`title` = ?,`path` = ?,`thumbnail` = ?,`url` = ?,`thumbnailWidth` = ?,`thumbnailHeight` = ?,`timestamp` = ?,`downloadId` = ?,`source` = ?,`sourceUrl` = ?,`sourceColor` = ?,`mediaType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaItem value) {
                bindColumns(stmt, value);
                // Parameter 14 is the WHERE id. An item whose id matches no row updates nothing,
                // and handle returns 0.
                stmt.bindLong(14, value.getId());
            }
        };
    }

    /**
     * A null property goes through bindNull, so it is stored as SQL NULL rather than passed to
     * bindString.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Parameters 1 to 13 follow the column order of both the INSERT and the UPDATE query; for
     * example, title is 2 and mediaType is 13. Adding a column means changing both queries, this
     * method and getAllMedia together.
     */
    private static void bindColumns(SupportSQLiteStatement stmt, MediaItem value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getTitle());
        bindString(stmt, 3, value.getPath());
        bindString(stmt, 4, value.getThumbnail());
        bindString(stmt, 5, value.getUrl());
        stmt.bindLong(6, value.getThumbnailWidth());
        stmt.bindLong(7, value.getThumbnailHeight());
        stmt.bindLong(8, value.getTimestamp());
        stmt.bindLong(9, value.getDownloadId());
        bindString(stmt, 10, value.getSource());
        bindString(stmt, 11, value.getSourceUrl());
        stmt.bindLong(12, value.getSourceColor());
        stmt.bindLong(13, value.getMediaType());
    }

    @Override
    public long[] insert(MediaItem... items) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns one row id per item, in argument order. With REPLACE, an item whose id
            // already exists replaces that row instead of failing.
            long[] _result = __insertionAdapterOfMediaItem.insertAndReturnIdsArray(items);
            // If the adapter throws, this line is skipped, and endTransaction in the finally block
            // rolls back every insert of the call.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(MediaItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed.
            int _total = __updateAdapterOfMediaItem.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(MediaItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns 1 when a row with the item's id was removed and 0 otherwise, since the WHERE
            // matches on id alone.
            int _total = __deletionAdapterOfMediaItem.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<MediaItem> getAllMedia() {
        // The statement is taken with zero bind arguments and is handed back by release in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM MediaEntity", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each index is looked up once before the loop. getColumnIndexOrThrow throws when the
            // table lacks a column, so a missing column fails the whole read instead of returning
            // partly filled items.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfThumbnailWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailWidth");
            final int _cursorIndexOfThumbnailHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailHeight");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
            final int _cursorIndexOfSourceColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceColor");
            final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
            // Sized to the row count. An empty table gives an empty list, not null.
            final List<MediaItem> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MediaItem _item = new MediaItem();
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                // A string column stored as NULL comes back as a null property.
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setThumbnailWidth(_cursor.getInt(_cursorIndexOfThumbnailWidth));
                _item.setThumbnailHeight(_cursor.getInt(_cursorIndexOfThumbnailHeight));
                // Only timestamp is read as a long; the other numeric columns are read as ints,
                // matching the MediaItem properties.
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setDownloadId(_cursor.getInt(_cursorIndexOfDownloadId));
                _item.setSource(_cursor.getString(_cursorIndexOfSource));
                _item.setSourceUrl(_cursor.getString(_cursorIndexOfSourceUrl));
                _item.setSourceColor(_cursor.getInt(_cursorIndexOfSourceColor));
                _item.setMediaType(_cursor.getInt(_cursorIndexOfMediaType));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both calls sit in the finally block, so the cursor is closed and the statement
            // released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
