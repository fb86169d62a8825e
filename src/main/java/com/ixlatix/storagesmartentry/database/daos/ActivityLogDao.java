package com.ixlatix.storagesmartentry.database.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixlatix.storagesmartentry.database.entities.ActivityLog;
import com.ixlatix.storagesmartentry.database.entities.ActivityType;

import java.util.List;

/**
 * Activity log rows, newest first. Declared in Java so Kotlin callers may read getAll() as the
 * property "all" as well.
 */
@Dao
public interface ActivityLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ActivityLog> logs);

    @Query("DELETE FROM logs")
    void deleteAll();

    @Query("SELECT * FROM logs ORDER BY createdAt DESC")
    LiveData<List<ActivityLog>> getAll();

    @Query("SELECT * FROM logs WHERE activityType IN (:types) ORDER BY createdAt DESC")
    LiveData<List<ActivityLog>> observeAllWithTypes(ActivityType[] types);
}
