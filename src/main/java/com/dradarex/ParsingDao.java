package com.dradarex;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/** The parsing rows (table ParsingEntity). */
@Dao
public interface ParsingDao {
    /** Replaces a row whose id is already set, so a task can be saved again. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insert(DownloadTask... tasks);

    @Update
    int update(DownloadTask task);

    @Delete
    int delete(DownloadTask task);

    @Query("SELECT * FROM ParsingEntity")
    List<DownloadTask> getAllTasks();
}
