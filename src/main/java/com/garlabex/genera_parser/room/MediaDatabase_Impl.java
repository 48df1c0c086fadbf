/*
 * Room database implementation for the two tables MediaEntity and ParsingEntity: it lazily hands
 * out one DAO instance per type, wipes both tables on request, and builds the SQLite open helper
 * whose delegate creates, drops and validates the schema at version 3. The open helper calls back
 * into createAllTables, onCreate, onOpen and validateMigration. onOpen stores the opened database
 * in mDatabase and starts the invalidation tracker before any registered callback runs, so
 * callbacks find both ready. Both DAOs are built with this instance as their database.
 */
package com.garlabex.genera_parser.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import com.dradarex.MediaDao;
import com.dradarex.MediaDao_Impl;
import com.dradarex.ParsingDao;
import com.dradarex.ParsingDao_Impl;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public final class MediaDatabase_Impl extends MediaDatabase {

    /**
     * Lazily created DAO; volatile so that a thread taking the unlocked path in the getter still
     * sees a fully constructed instance.
     */
    private volatile ParsingDao parsingDao;

    private volatile MediaDao mediaDao;

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second null check
     * inside synchronized(this) ensures two racing first callers still create only one
     * ParsingDao_Impl.
     */
    @Override
    public ParsingDao getParsingDao() {
        if (this.parsingDao != null) {
            return this.parsingDao;
        } else {
            synchronized (this) {
                if (this.parsingDao == null) {
                    this.parsingDao = new ParsingDao_Impl(this);
                }
                return this.parsingDao;
            }
        }
    }

    @Override
    public MediaDao getMediaDao() {
        // Same double-checked pattern as getParsingDao, with the same lock on this.
        if (this.mediaDao != null) {
            return this.mediaDao;
        } else {
            synchronized (this) {
                if (this.mediaDao == null) {
                    this.mediaDao = new MediaDao_Impl(this);
                }
                return this.mediaDao;
            }
        }
    }

    /**
     * Deletes every row from both tables in one transaction, then reclaims file space;
     * assertNotMainThread rejects a call from the main thread before any database work starts.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MediaEntity`");
            _db.execSQL("DELETE FROM `ParsingEntity`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs even when a DELETE throws: the transaction is ended first,
            // then a full WAL checkpoint writes logged pages back into the main database file, and
            // the cursor from query is closed at once since only its side effect is wanted.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so it is skipped when the caller had an
            // outer transaction open that endTransaction left active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Only these two tables are watched, so observers hear about writes to MediaEntity and
     * ParsingEntity and to no other table.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new String[]{"MediaEntity", "ParsingEntity"});
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 3 goes to the delegate; RoomOpenHelper compares it with the version
        // stored in the file to decide between creating, migrating or just opening.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS keeps these statements from failing when a table is already
                // present.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `path` TEXT, `thumbnail` TEXT, `url` TEXT, `thumbnailWidth` INTEGER NOT NULL, `thumbnailHeight` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `source` TEXT, `sourceUrl` TEXT, `sourceColor` INTEGER NOT NULL, `mediaType` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ParsingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `source` TEXT, `sourceColor` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here is the same string passed as the first hash to
                // RoomOpenHelper below; Room checks the stored value against that argument on
                // open, so the two must change together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c650b25c02f7d7f3a46cb84bb44bdb3a\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `MediaEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `ParsingEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were registered, so each loop is guarded;
                // callbacks run in list order.
                if (MediaDatabase_Impl.this.mCallbacks != null) {
                    int _size = MediaDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) MediaDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored and the invalidation tracker initialised before user
                // callbacks, so a callback that queries or observes already has both.
                MediaDatabase_Impl.this.mDatabase = _db;
                MediaDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (MediaDatabase_Impl.this.mCallbacks != null) {
                    int _size = MediaDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) MediaDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsMediaEntity = new HashMap<>(13);
                // Column arguments are name, SQL type, not-null flag and primary key position; id
                // is the only key column at position 1, and 0 marks non-key columns, e.g. title is
                // nullable TEXT while thumbnailWidth is a non-null INTEGER, mirroring the CREATE
                // TABLE statement.
                _columnsMediaEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsMediaEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsMediaEntity.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                _columnsMediaEntity.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0));
                _columnsMediaEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsMediaEntity.put("thumbnailWidth", new TableInfo.Column("thumbnailWidth", "INTEGER", true, 0));
                _columnsMediaEntity.put("thumbnailHeight", new TableInfo.Column("thumbnailHeight", "INTEGER", true, 0));
                _columnsMediaEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                _columnsMediaEntity.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0));
                _columnsMediaEntity.put("source", new TableInfo.Column("source", "TEXT", false, 0));
                _columnsMediaEntity.put("sourceUrl", new TableInfo.Column("sourceUrl", "TEXT", false, 0));
                _columnsMediaEntity.put("sourceColor", new TableInfo.Column("sourceColor", "INTEGER", true, 0));
                _columnsMediaEntity.put("mediaType", new TableInfo.Column("mediaType", "INTEGER", true, 0));
                // No foreign keys or indices are expected, so a table that gained an index would
                // also fail the comparison.
                HashSet<TableInfo.ForeignKey> _foreignKeysMediaEntity = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesMediaEntity = new HashSet<>(0);
                TableInfo _infoMediaEntity = new TableInfo("MediaEntity", _columnsMediaEntity, _foreignKeysMediaEntity, _indicesMediaEntity);
                TableInfo _existingMediaEntity = TableInfo.read(_db, "MediaEntity");
                // ParsingEntity is checked only once MediaEntity matches, so at most one mismatch
                // is reported per open.
                if (!_infoMediaEntity.equals(_existingMediaEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle MediaEntity(com.garlabex.genera_parser.room.entity.MediaEntity).\n Expected:\n" + _infoMediaEntity + "\n" + " Found:\n" + _existingMediaEntity);
                } else {
                    HashMap<String, TableInfo.Column> _columnsParsingEntity = new HashMap<>(6);
                    _columnsParsingEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                    _columnsParsingEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                    _columnsParsingEntity.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                    _columnsParsingEntity.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                    _columnsParsingEntity.put("source", new TableInfo.Column("source", "TEXT", false, 0));
                    _columnsParsingEntity.put("sourceColor", new TableInfo.Column("sourceColor", "INTEGER", true, 0));
                    HashSet<TableInfo.ForeignKey> _foreignKeysParsingEntity = new HashSet<>(0);
                    HashSet<TableInfo.Index> _indicesParsingEntity = new HashSet<>(0);
                    TableInfo _infoParsingEntity = new TableInfo("ParsingEntity", _columnsParsingEntity, _foreignKeysParsingEntity, _indicesParsingEntity);
                    TableInfo _existingParsingEntity = TableInfo.read(_db, "ParsingEntity");
                    if (!_infoParsingEntity.equals(_existingParsingEntity)) {
                        throw new IllegalStateException("Migration didn't properly handle ParsingEntity(com.garlabex.genera_parser.room.entity.ParsingEntity).\n Expected:\n" + _infoParsingEntity + "\n" + " Found:\n" + _existingParsingEntity);
                    }
                }
            }
        }, "c650b25c02f7d7f3a46cb84bb44bdb3a", "4c6c2732f4c6ad7d4ac6bbb39e62c08e");
        // The factory from the configuration builds the actual SQLite helper, with openHelper as
        // its callback so the delegate above receives create, upgrade and open events for the
        // named database.
        SupportSQLiteOpenHelper.Configuration.Builder _configBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _configBuilder.name(config.name);
        _configBuilder.callback(openHelper);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = _configBuilder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }
}
