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
     * IGNORE skips units that already exist, so they are not refreshed; upsert updates them.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(units: List<SEUnit>)

    @Update
    fun update(unit: SEUnit)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun upsert(unit: SEUnit){
        val result = insert(unit)
        // -1 marks an insert skipped on a key clash; the existing unit is then updated.
        if (result == -1L){
            update(unit)
        }
     }

    /**
     * Reads all units and their SEUnitandDevices data in one transaction, so the result is
     * consistent.
     */
    @Transaction
    @Query("SELECT * FROM units")
    fun observeAll(): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units")
    fun fetchAll(): List<SEUnitandDevices>

    @Transaction
    @Query("SELECT * FROM units WHERE rental_state = \"open\" AND hardware_type = \"ALARM_OLD\" OR hardware_type = \"ALARM_NEW\"")
    fun observeAllNoAlarm(): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units WHERE uuid = :uuid")
    fun fetchUnitByUUID(uuid: String): SEUnitandDevices

    /**
     * Filtering on the joined zones_uuid drops units with no zone link, so this LEFT JOIN acts as
     * an inner join; the zone match ignores case.
     */
    @Transaction
    @Query("SELECT * FROM units " +
            "LEFT JOIN junction_zone_units on junction_zone_units.units_uuid = units.uuid " +
            "WHERE junction_zone_units.zones_uuid = :zoneUUID COLLATE NOCASE")
    fun getUnitsForZoneUUID(zoneUUID: String) : List<SEUnitandDevices>

    @Transaction
    @Query("SELECT * FROM units WHERE name = :name COLLATE NOCASE")
    fun unitByName(name: String): SEUnitandDevices

    /**
     * At most four units, open with a seUnitController, sorted by name ignoring case.
     */
    @Transaction
    @Query("SELECT * FROM units where units.rental_state = 'Open' AND units.seUnitController is not null ORDER BY units.name COLLATE NOCASE LIMIT 4")
    fun favoriteUnits(): List<SEUnitandDevices>


    /**
     * Resets the flag on every unit; setUnitToDemoMode marks one at a time.
     */
    @Query("UPDATE units set is_demo_mode_unit = 0")
    fun clearAllDemoModeUnits()

    @Query("UPDATE units set is_demo_mode_unit = 1 where uuid = :unitUUID")
    fun setUnitToDemoMode(unitUUID: String)

    @Transaction
    @Query("SELECT * FROM units where units.rental_state = 'RentedAlarm'")
    fun rentalStateOther(): List<SEUnitandDevices>

    @Query("SELECT uuid from units")
    fun allUnitUUIDs(): List<String>

    /**
     * The caller supplies the SQL; observedEntities makes the LiveData refresh when units change.
     */
    @RawQuery(observedEntities = [SEUnit::class])
    fun observeUnitsWithFilter(query: SimpleSQLiteQuery): LiveData<List<SEUnitandDevices>>

    /**
     * Starts from the user's junction rows, so only units linked to that user are listed.
     */
    @Transaction
    @Query("SELECT * FROM junction_unit_users LEFT JOIN units ON junction_unit_users.units_uuid = units.uuid WHERE junction_unit_users.users_uuid = :userUUID")
    fun unitsForUser(userUUID: String): LiveData<List<SEUnitandDevices>>

    @Query("SELECT count(*) FROM units")
    fun getCount() : Int

    @Query("SELECT * FROM units WHERE rental_state = :rentalState")
    fun unitsFor(rentalState: RentalState): List<SEUnitandDevices>

    /**
     * Units absent from the list; an empty list returns every unit.
     */
    @Query("SELECT * from units where uuid not in (:currentUnitUUIDS)")
    fun outdatedUnits(currentUnitUUIDS: List<String>): List<SEUnit>

    @Query("SELECT * FROM units where uuid in (:uuids)")
    fun unitsWithUUIDs(uuids: List<String>): List<SEUnit>

    @Transaction
    @Query("SELECT * FROM units where uuid in (:uuids)")
    fun unitsAndDevicesWithUUIDs(uuids: List<String>): List<SEUnitandDevices>

    @Query("SELECT * FROM units WHERE uuid = :uuid")
    fun unitWithUUID(uuid: String): SEUnit

    @Query("SELECT * from units where hardware_type = :type")
    fun getAllOfHardwareType(type: HardwareType): List<SEUnitandDevices>

    @Query("SELECT * from units where access_type = :type")
    fun getAllOfAccessType(type: AccessType): List<SEUnitandDevices>

    @Query("SELECT * from units where access_type = :type")
    fun observeAllOfAccessType(type: AccessType): LiveData<List<SEUnitandDevices>>

    /**
     * % or _ in searchText act as wildcards.
     */
    @Transaction
    @Query("SELECT * FROM units WHERE name LIKE '%'||:searchText||'%' COLLATE NOCASE ORDER BY name")
    fun searchBy(searchText: String): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units where hardware_type =:iconType ORDER BY name COLLATE NOCASE")
    fun observeUnitsWithHardwareType(iconType: HardwareType): LiveData<List<SEUnitandDevices>>

    @Transaction
    @Query("SELECT * FROM units WHERE uuid in (:uuids) ORDER BY name COLLATE NOCASE")
    fun observeUnitsWithUUIDs(uuids: List<String>): LiveData<List<SEUnitandDevices>>

    @Query("SELECT count(*) FROM units WHERE is_demo_mode_unit = 1")
    fun getDemoModeUnitCount(): Int

    @Query("DELETE FROM units")
    fun deleteAll()

    @Query("DELETE FROM units WHERE uuid = :uuid")
    fun deleteByUUID(uuid: String)

    @Delete
    fun delete(delete: SEUnit)


}
