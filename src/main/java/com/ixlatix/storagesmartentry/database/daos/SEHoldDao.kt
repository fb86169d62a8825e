/*
 * Blocking Room access to holds, keyed by uuid and also looked up by the lock they belong to.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SEHold

@Dao
interface SEHoldDao {

    /**
     * A hold with a stored uuid replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(holds: List<SEHold>)

    /**
     * Only the uuids, without loading the rows.
     */
    @Query("SELECT uuid FROM holds")
    fun holdUUIDs(): List<String>

    /**
     * Null when no hold has this uuid.
     */
    @Query("SELECT * FROM holds WHERE uuid = :uuid")
    fun fetchHoldByUUID(uuid: String): SEHold?

    @Query("SELECT * FROM holds WHERE lockUUID = :lockUUID")
    fun fetchHoldsForLockUUID(lockUUID: String): List<SEHold>

    /**
     * A missing uuid deletes nothing.
     */
    @Query("DELETE FROM holds WHERE uuid = :uuid")
    fun deleteByUUID(uuid: String)
}
