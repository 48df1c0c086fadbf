/*
 * Room builds the implementation from these annotations. A REPLACE insert overwrites any row with
 * the same key and returns the row ids. Update and delete return how many rows they changed.
 */
package com.dradarex;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/** The media rows (table MediaEntity). */
@Dao
public interface MediaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insert(MediaItem... items);

    @Update
    int update(MediaItem item);

    @Delete
    int delete(MediaItem item);

    @Query("SELECT * FROM MediaEntity")
    List<MediaItem> getAllMedia();
}
