/*
 * Defines the app's Room database of media and parsing records and hands out one lazily built,
 * process-wide instance. Three migrations bring older schemas forward. Two of them rebuild a
 * version-1 database by copying its ResourceEntity rows into a new MediaEntity table and creating
 * an empty ParsingEntity table. The third only adds a mediaType column to a version-2 MediaEntity.
 * The companion's builder registers all three, recreates the database when no migration path fits,
 * and permits queries on the main thread.
 */
package com.garlabex.genera_parser.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dradarex.AppHolder;
import com.dradarex.MediaDao;
import com.dradarex.MediaItem;
import com.dradarex.ParsingDao;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaDatabase extends RoomDatabase {

    /**
     * Holds the singleton accessor; its constructor is private, so this field is the only
     * Companion created here.
     */
    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Brings a version-1 database to the version-2 layout, whose MediaEntity has no mediaType
     * column.
     */
    @NotNull private static final Migration MIGRATION_1_2 = new Migration(1, 2) {

        private final String createMediaSql =
                "CREATE TABLE IF NOT EXISTS `MediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `path` TEXT, `thumbnail` TEXT, `url` TEXT, `thumbnailWidth` INTEGER NOT NULL, `thumbnailHeight` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `source` TEXT, `sourceUrl` TEXT, `sourceColor` INTEGER NOT NULL)";
        private final String createParsingSql =
                "CREATE TABLE IF NOT EXISTS `ParsingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `source` TEXT, `sourceColor` INTEGER NOT NULL)";

        @Override
        public void migrate(@NotNull SupportSQLiteDatabase supportSQLiteDatabase) {
            // Both CREATE statements and every insert run in one transaction and are committed
            // together at endTransaction.
            supportSQLiteDatabase.beginTransaction();
            try {
                supportSQLiteDatabase.execSQL(createMediaSql);
                supportSQLiteDatabase.execSQL(createParsingSql);
                // copy the rows of the old ResourceEntity table into MediaEntity
                List<MediaItem> oldVideos = new ArrayList();
                Cursor cursor = null;
                try {
                    // Columns are read by position, so this relies on the old table's order being
                    // id, title, path, thumbnail, url, thumbnailWidth, thumbnailHeight, timestamp.
                    // Newest rows come first, so in a freshly created MediaEntity the newest old
                    // row gets id 1.
                    cursor = supportSQLiteDatabase.query("SELECT * FROM ResourceEntity ORDER BY timestamp DESC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            String title = cursor.getString(1);
                            String path = cursor.getString(2);
                            String thumbnail = cursor.getString(3);
                            String url = cursor.getString(4);
                            int thumbnailWidth = cursor.getInt(5);
                            int thumbnailHeight = cursor.getInt(6);
                            long timestamp = cursor.getLong(7);
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setTitle(title);
                            mediaItem.setPath(path);
                            mediaItem.setThumbnail(thumbnail);
                            mediaItem.setUrl(url);
                            mediaItem.setThumbnailWidth(thumbnailWidth);
                            mediaItem.setThumbnailHeight(thumbnailHeight);
                            mediaItem.setTimestamp(timestamp);
                            // The old row id is kept as downloadId; the new row's own id is left
                            // to AUTOINCREMENT because cv never sets it.
                            mediaItem.setDownloadId(id);
                            oldVideos.add(mediaItem);
                        }
                    }
                } finally {
                    // Closing in finally releases the cursor even when a read throws, before the
                    // outer catch sees the exception.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Every copied row gets the same fixed source name, an empty sourceUrl and this
                // one parsed color.
                int sourceColor = Color.parseColor("#fff000");
                for (MediaItem mediaItem : oldVideos) {
                    ContentValues cv = new ContentValues();
                    cv.put("title", mediaItem.getTitle());
                    cv.put("path", mediaItem.getPath());
                    cv.put("thumbnail", mediaItem.getThumbnail());
                    cv.put("url", mediaItem.getUrl());
                    cv.put("thumbnailWidth", Integer.valueOf(mediaItem.getThumbnailWidth()));
                    cv.put("thumbnailHeight", Integer.valueOf(mediaItem.getThumbnailHeight()));
                    cv.put("timestamp", Long.valueOf(mediaItem.getTimestamp()));
                    cv.put("downloadId", Integer.valueOf(mediaItem.getDownloadId()));
                    cv.put("source", "BuzzVideo");
                    cv.put("sourceUrl", "");
                    cv.put("sourceColor", Integer.valueOf(sourceColor));
                    // Rows are inserted one at a time, so an exception partway through jumps to
                    // the catch and leaves the earlier inserts in place.
                    supportSQLiteDatabase.insert("MediaEntity", SQLiteDatabase.CONFLICT_REPLACE, cv);
                }
            } catch (Exception e) {
                // Any exception, including a missing ResourceEntity table, is only printed. The
                // lines below still mark the transaction successful, so whatever ran before the
                // failure is committed.
                e.printStackTrace();
            }
            supportSQLiteDatabase.setTransactionSuccessful();
            supportSQLiteDatabase.endTransaction();
        }
    };

    /**
     * Direct path from version 1 to 3: the same copy as above, but the table includes mediaType.
     * With 1→2, 2→3 and 1→3 all registered, Room takes the furthest-reaching forward step, so a
     * version-1 database runs only this migration.
     */
    @NotNull private static final Migration MIGRATION_1_3 = new Migration(1, 3) {

        private final String createMediaSql =
                "CREATE TABLE IF NOT EXISTS `MediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `path` TEXT, `thumbnail` TEXT, `url` TEXT, `thumbnailWidth` INTEGER NOT NULL, `thumbnailHeight` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `source` TEXT, `sourceUrl` TEXT, `sourceColor` INTEGER NOT NULL, `mediaType` INTEGER NOT NULL)";
        private final String createParsingSql =
                "CREATE TABLE IF NOT EXISTS `ParsingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `source` TEXT, `sourceColor` INTEGER NOT NULL)";

        @Override
        public void migrate(@NotNull SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.beginTransaction();
            try {
                supportSQLiteDatabase.execSQL(createMediaSql);
                supportSQLiteDatabase.execSQL(createParsingSql);
                // copy the rows of the old ResourceEntity table into MediaEntity
                List<MediaItem> oldVideos = new ArrayList();
                Cursor cursor = null;
                try {
                    cursor = supportSQLiteDatabase.query("SELECT * FROM ResourceEntity ORDER BY timestamp DESC");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            String title = cursor.getString(1);
                            String path = cursor.getString(2);
                            String thumbnail = cursor.getString(3);
                            String url = cursor.getString(4);
                            int thumbnailWidth = cursor.getInt(5);
                            int thumbnailHeight = cursor.getInt(6);
                            long timestamp = cursor.getLong(7);
                            MediaItem mediaItem = new MediaItem();
                            mediaItem.setTitle(title);
                            mediaItem.setPath(path);
                            mediaItem.setThumbnail(thumbnail);
                            mediaItem.setUrl(url);
                            mediaItem.setThumbnailWidth(thumbnailWidth);
                            mediaItem.setThumbnailHeight(thumbnailHeight);
                            mediaItem.setTimestamp(timestamp);
                            mediaItem.setDownloadId(id);
                            oldVideos.add(mediaItem);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                int sourceColor = Color.parseColor("#fff000");
                for (MediaItem mediaItem : oldVideos) {
                    ContentValues cv = new ContentValues();
                    cv.put("title", mediaItem.getTitle());
                    cv.put("path", mediaItem.getPath());
                    cv.put("thumbnail", mediaItem.getThumbnail());
                    cv.put("url", mediaItem.getUrl());
                    cv.put("thumbnailWidth", Integer.valueOf(mediaItem.getThumbnailWidth()));
                    cv.put("thumbnailHeight", Integer.valueOf(mediaItem.getThumbnailHeight()));
                    cv.put("timestamp", Long.valueOf(mediaItem.getTimestamp()));
                    cv.put("downloadId", Integer.valueOf(mediaItem.getDownloadId()));
                    cv.put("source", "BuzzVideo");
                    cv.put("sourceUrl", "");
                    cv.put("sourceColor", Integer.valueOf(sourceColor));
                    // 1 is the same value MIGRATION_2_3 gives existing rows, so both upgrade paths
                    // leave old rows alike.
                    cv.put("mediaType", Integer.valueOf(1));
                    supportSQLiteDatabase.insert("MediaEntity", SQLiteDatabase.CONFLICT_REPLACE, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            supportSQLiteDatabase.setTransactionSuccessful();
            supportSQLiteDatabase.endTransaction();
        }
    };

    /**
     * Version 2 to 3 adds only the mediaType column and leaves existing rows and ParsingEntity
     * untouched.
     */
    @NotNull private static final Migration MIGRATION_2_3 = new Migration(2, 3) {

        // SQLite needs a non-null default to add a NOT NULL column to a table that has rows; every
        // existing row takes 1.
        @NotNull private String sql = "ALTER TABLE MediaEntity ADD mediaType INTEGER NOT NULL DEFAULT 1";

        @Override
        public void migrate(@NotNull SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.beginTransaction();
            // Unlike the two copy migrations, this one does not catch an exception from the ALTER,
            // so it leaves migrate.
            supportSQLiteDatabase.execSQL(this.sql);
            supportSQLiteDatabase.setTransactionSuccessful();
            supportSQLiteDatabase.endTransaction();
        }
    };

    /**
     * volatile, so a thread that skips the lock still sees a fully built instance once another
     * thread stores it.
     */
    @Nullable private static volatile MediaDatabase instance;

    /** The shared instance, as Kotlin callers ask for it. */
    @NotNull
    public static MediaDatabase getInstance() {
        return Companion.getInstance();
    }

    /**
     * Room generates the implementations of these DAO getters in its subclass of this abstract
     * class.
     */
    @NotNull
    public abstract ParsingDao getParsingDao();

    @NotNull
    public abstract MediaDao getMediaDao();

    public static final class Companion {

        private Companion() {
        }

        // lazily builds the shared database instance (double-checked locking)
        @NotNull
        public final MediaDatabase getInstance() {
            // Reading the field into a local means the fast path reads the volatile field only
            // once.
            MediaDatabase  mediaDatabase = MediaDatabase.instance;
            if (mediaDatabase == null) {
                synchronized (MediaDatabase.class) {
                    // Checked again under the lock, because another thread may have built the
                    // instance while this one waited.
                    mediaDatabase = MediaDatabase.instance;
                    if(mediaDatabase == null) {
                        // AppHolder.instance must already hold a context by the first call. The
                        // file name fixes where the data lives, so a different name would open a
                        // separate, empty database.
                        RoomDatabase.Builder<MediaDatabase> db = Room.databaseBuilder(AppHolder.instance.getContext(),
                                    MediaDatabase.class,
                                    "video_download.db");
                        db.addMigrations(MIGRATION_1_2);
                        db.addMigrations(MIGRATION_1_3);
                        db.addMigrations(MIGRATION_2_3);
                        // When no registered chain reaches the current version, Room drops and
                        // recreates all tables, losing stored rows instead of failing.
                        db.fallbackToDestructiveMigration();
                        // Lets DAO calls run on the main thread, which Room otherwise rejects.
                        db.allowMainThreadQueries();
                        mediaDatabase =  db.build();
                        // Stored only after build() returns, so other threads never see a partly
                        // configured instance.
                        MediaDatabase.instance = mediaDatabase;
                    }
                }
            }
            return  mediaDatabase;
        }

    }
}
