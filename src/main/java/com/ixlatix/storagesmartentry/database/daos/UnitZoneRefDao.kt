/*
 * Room access to the unit–zone links. A unit's links can be deleted and then inserted again as a
 * batch.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.UnitZoneRef

@Dao
interface UnitZoneRefDao {

    /**
     * A link with a stored id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(refs: List<UnitZoneRef>)

    @Query("DELETE FROM unitZones")
    fun deleteAll()

    /**
     * Drops every zone link of one unit.
     */
    @Query("DELETE FROM unitZones WHERE unitUUID = :unitUUID")
    fun deleteItemsByUnitUUID(unitUUID: String)

    /**
     * Lists the units linked to one zone, or an empty list if none are.
     */
    @Query("SELECT unitUUID FROM unitZones WHERE zoneUUID = :zoneUUID")
    fun unitUUIDsForZone(zoneUUID: String): List<String>
}
