/*
 * Room access to the logs table. Writes go in as batches. Both reads return LiveData, which Room
 * runs off the main thread and emits again after each change to the table.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.ActivityType

/**
 * Activity log rows, newest first.
 */
@Dao
interface ActivityLogDao {

    /**
     * A log with the same primary key as a stored one replaces it, so inserting the same batch
     * twice leaves one copy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(logs: List<ActivityLog>)

    @Query("DELETE FROM logs")
    fun deleteAll()

    @Query("SELECT * FROM logs ORDER BY createdAt DESC")
    fun getAll(): LiveData<List<ActivityLog>>

    /**
     * An empty array matches no rows and gives an empty list.
     */
    @Query("SELECT * FROM logs WHERE activityType IN (:types) ORDER BY createdAt DESC")
    fun observeAllWithTypes(types: Array<ActivityType>): LiveData<List<ActivityLog>>
}
