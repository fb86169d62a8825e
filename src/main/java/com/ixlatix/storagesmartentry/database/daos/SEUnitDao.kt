/*
 * Room DAO over the units table that saves units, reads them alone or together with their devices,
 * and filters them by zone, name, state, type or id. Most reads of SEUnitandDevices are marked
 * @Transaction so that the unit rows and any further reads Room makes to build each result come
 * from one snapshot. A demo-mode flag is set, counted and cleared per unit.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices

@Dao
interface SEUnitDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(unit: SEUnit) : Long

    /**
     * IGNORE leaves stored units unchanged and adds only new ones.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(units: List<SEUnit>)

    @Update
    fun update(unit: SEUnit)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun upsert(unit: SEUnit){
        // An ignored insert returns -1; only then is the stored row updated by primary key.
        val result = insert(unit)
        if (result == -1L){
            update(unit)
        }
     }

    @Transaction
    @Query("SELECT * FROM units")
    fun observeAll(): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units")
    fun fetchAll(): List<SEUnitandDevices>

    /**
     * != is not true for a NULL iconType, so those units drop out too.
     */
    @Transaction
    @Query("SELECT * FROM units WHERE iconType != 'Alarm'")
    fun observeAllNoAlarm(): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units WHERE uuid = :uuid")
    fun fetchUnitByUUID(uuid: String): SEUnitandDevices

    /**
     * Filtering on the joined zoneUUID drops units with no zone link, so this LEFT JOIN acts as
     * an inner join; the zone match ignores case.
     */
    @Transaction
    @Query("SELECT units.* FROM units " +
            "LEFT JOIN unitZones on unitZones.unitUUID = units.uuid " +
            "WHERE unitZones.zoneUUID = :zoneUUID COLLATE NOCASE")
    /**
     * A unit linked to the zone twice appears twice, one row per link.
     */
    fun getUnitsForZoneUUID(zoneUUID: String) : List<SEUnitandDevices>

    /**
     * If names differ only by case, the first matching row is returned.
     */
    @Transaction
    @Query("SELECT * FROM units WHERE name = :name COLLATE NOCASE")
    fun unitByName(name: String): SEUnitandDevices

    /**
     * At most four units that have a device, most used first, then by name ignoring case.
     */
    @Transaction
    @Query("SELECT * FROM units where units.uuid IN (SELECT unitUUID FROM devices) ORDER BY units.useCount DESC, units.name COLLATE NOCASE LIMIT 4")
    fun favoriteUnits(): List<SEUnitandDevices>


    /**
     * Clears the flag on every unit; no unit is deleted.
     */
    @Query("UPDATE units set demoMode = 0")
    fun clearAllDemoModeUnits()

    @Query("UPDATE units set demoMode = 1 where uuid = :unitUUID")
    fun setUnitToDemoMode(unitUUID: String)

    /**
     * Rentable units whose state is none of the three listed; a NULL rentalState is left out as
     * well.
     */
    @Transaction
    @Query("SELECT * FROM units where rentalState != 'Vacant' AND rentalState != 'Rented' AND rentalState != 'Overlock' AND accessType == 'Rentable'")
    fun rentalStateOther(): List<SEUnitandDevices>

    @Query("SELECT uuid from units")
    fun allUnitUUIDs(): List<String>

    /**
     * The caller's SQL must select unit columns; the LiveData re-runs it when the units table
     * changes.
     */
    @RawQuery(observedEntities = [SEUnit::class])
    fun observeUnitsWithFilter(query: SimpleSQLiteQuery): LiveData<List<SEUnitandDevices>>

    /**
     * Only units whose owner is that user are listed.
     */
    @Transaction
    @Query("SELECT * FROM units WHERE userUUID = :userUUID")
    fun unitsForUser(userUUID: String): LiveData<List<SEUnitandDevices>>

    @Query("SELECT count(*) FROM units")
    fun getCount() : Int

    @Query("SELECT * FROM units WHERE rentalState = :rentalState")
    fun unitsFor(rentalState: RentalState): List<SEUnitandDevices>

    /**
     * Plain units missing from the list: [u1] with rows u1, u2 yields u2, and an empty list
     * returns every unit.
     */
    @Query("SELECT * from units where uuid not in (:currentUnitUUIDS)")
    fun outdatedUnits(currentUnitUUIDS: List<String>): List<SEUnit>

    /**
     * Returns bare units; unitsAndDevicesWithUUIDs below adds their devices.
     */
    @Query("SELECT * FROM units where uuid in (:uuids)")
    fun unitsWithUUIDs(uuids: List<String>): List<SEUnit>

    @Transaction
    @Query("SELECT * FROM units where uuid in (:uuids)")
    fun unitsAndDevicesWithUUIDs(uuids: List<String>): List<SEUnitandDevices>

    @Query("SELECT * FROM units WHERE uuid = :uuid")
    fun unitWithUUID(uuid: String): SEUnit

    /**
     * Compares iconType, not a device column, against the given HardwareType.
     */
    @Query("SELECT * from units where iconType = :type")
    fun getAllOfHardwareType(type: HardwareType): List<SEUnitandDevices>

    @Query("SELECT * from units where accessType = :type")
    fun getAllOfAccessType(type: AccessType): List<SEUnitandDevices>

    @Query("SELECT * from units where accessType = :accessType")
    fun observeAllOfAccessType(accessType: AccessType): LiveData<List<SEUnitandDevices>>

    /**
     * The text is wrapped in %, so '12' matches a name containing 12 anywhere; empty text matches
     * every non-NULL name.
     */
    @Transaction
    @Query("SELECT * FROM units WHERE name LIKE '%'||:searchText||'%' COLLATE NOCASE ORDER BY name")
    fun searchBy(searchText: String): LiveData<List<SEUnitandDevices>>

    /**
     * Sorted by name ignoring case, so 'a' and 'B' sort as a, B.
     */
    @Transaction
    @Query("SELECT * FROM units where iconType =:iconType ORDER BY name COLLATE NOCASE")
    fun observeUnitsWithHardwareType(iconType: HardwareType): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units WHERE uuid in (:uuids) ORDER BY name COLLATE NOCASE")
    fun observeUnitsWithUUIDs(uuids: List<String>): LiveData<List<SEUnitandDevices>>

    @Query("SELECT count(*) FROM units WHERE demoMode = 1")
    fun getDemoModeUnitCount(): Int

    /**
     * Clears the whole units table; rows in devices are not touched by this statement.
     */
    @Query("DELETE FROM units")
    fun deleteAll()

    @Query("DELETE FROM units WHERE uuid = :uuid")
    fun deleteByUUID(uuid: String)

    @Delete
    fun delete(delete: SEUnit)


}
