/*
 * Room access to the zones table, keyed by uuid. Its methods are blocking, so Room refuses them on
 * the main thread unless the database allows that.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone

@Dao
interface PersistedSEZoneDao {

    /**
     * REPLACE drops any row with the same uuid before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(zones: List<PersistedSEZone>)

    @Query("SELECT * FROM zones")
    fun allZones(): List<PersistedSEZone>

    /**
     * Reads only the key column, lighter than allZones.
     */
    @Query("SELECT uuid FROM zones")
    fun allZoneUUIDs(): List<String>

    @Query("DELETE FROM zones WHERE uuid = :uuid")
    fun deleteByUUID(uuid: String)

    @Query("DELETE FROM zones")
    fun deleteAll()
}
