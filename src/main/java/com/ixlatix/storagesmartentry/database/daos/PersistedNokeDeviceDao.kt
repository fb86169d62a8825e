package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.TypeConverters
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice

/**
 * ConnectionStateConverter lets the connection-state queries bind and return ConnectionState
 * values directly.
 */
@Dao
@TypeConverters(ConnectionStateConverter::class)
interface PersistedNokeDeviceDao {

    // Utils
    @get:Query("SELECT count(*) FROM devices")
    val count: Int

    @Query("SELECT count(*) FROM devices where connach_id =:versionString")
    fun countForVersionString(versionString: String) : Int

    /**
     * Same count as countForVersionString("Click Keypad").
     */
    @get:Query("SELECT count(*) FROM devices where connach_id='Click Keypad'")
    val keypadCount: Int

    @Query("UPDATE devices SET batteryStatus=:status WHERE uuid=:uuid")
    fun updateBatteryStatusByUUID(status: String, uuid: String)

    /**
     * Keyed by MAC rather than uuid; every row with that MAC is updated.
     */
    @Query("UPDATE devices SET noke_master_offline_key=:key, offline_command=:command WHERE noke_mac_address =:mac")
    fun updateMasterOfflineKey(key: String, command: String, mac: String)

    /**
     * No WHERE clause: marks every device disconnected.
     */
    @Query("UPDATE devices SET lastConnectedStatus = 'DISCONNECTED'")
    fun setDevicesToDisconnected()

    @Query("SELECT uuid FROM devices")
    fun allDeviceUUIDs() : List<String>


    // Create
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(device: PersistedNokeDevice): Long

    /**
     * REPLACE deletes a row with a clashing key and inserts the new one, unlike insert, which
     * keeps the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(devices: List<PersistedNokeDevice>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun upsert(device: PersistedNokeDevice){
        // Insert first; an ignored insert returns -1, so the existing row is updated instead
        val result = insert(device)
        if (result == -1L) {
            update(device)
        }
    }

    // Fetch
    @Query("SELECT * FROM devices Where uuid = :deviceUUID")
    fun observeDeviceWithUUID(deviceUUID: String) : LiveData<PersistedNokeDevice>

    @Query("SELECT * FROM devices Where uuid = :uuid")
    fun deviceByUUID(uuid: String) : PersistedNokeDevice

    @Query("SELECT * FROM devices Where noke_mac_address = :mac")
    fun deviceByMac(mac: String) : PersistedNokeDevice

    @Query("SELECT connectionState FROM devices where noke_mac_address =:mac")
    fun connectionStateByMac(mac: String) : ConnectionState

    @Query("UPDATE devices SET connectionState=:state where noke_mac_address =:mac")
    fun updateConnectionStateByMac(state: ConnectionState, mac: String)

    /**
     * Suffix match: "AB:CD" finds any MAC ending in AB:CD; only the first match is returned.
     */
    @Query("SELECT * FROM devices where noke_mac_address like '%' || :shortMac")
    fun deviceByShortMac(shortMac: String) : PersistedNokeDevice

    @Query("SELECT * FROM devices")
    fun getAll() : List<PersistedNokeDevice>

    @Query("SELECT * FROM devices where hardware_type <> 'UnitController'")
    fun observeDevicesNoKeypads() : LiveData<List<PersistedNokeDevice>>

    /**
     * A <> test is not true for NULL, so rows with either column NULL are left out.
     */
    @Query("SELECT * FROM devices where hardware_type <> 'UnitController' AND connach_id <> 'Click Keypad'")
    fun getConnectedDevices() : List<PersistedNokeDevice>

    @Query("SELECT * FROM devices WHERE hardware_type = :type")
    fun observeDevicesWithType(type: HardwareType) : LiveData<List<PersistedNokeDevice>>


    /** All Keypads, Does not search Unitcontrollers */
    @Query("SELECT * FROM devices where device_type like 'Noke_Keypad'")
    fun getAllKeypads() : List<PersistedNokeDevice>

    /**
     * The _ in 'Noke_Keypad' is a LIKE wildcard and matching ignores ASCII case, so 'noke-keypad'
     * also matches.
     */
    @Query("SELECT * FROM devices WHERE device_type like 'Noke_Keypad'")
    fun observeKeypads() : LiveData<List<PersistedNokeDevice>>

    @Query("SELECT * FROM devices where hardware_type = 'UnitController'")
    fun getAllUnitControllers() : List<PersistedNokeDevice>

    @Query("SELECT * FROM devices where hardware_type = 'UnitController' and ble_address is not null")
    fun getAllUnitControllersNoKeypads() : List<PersistedNokeDevice>

    @RawQuery
    fun devicesWithFilter(query: SimpleSQLiteQuery): List<PersistedNokeDevice>

    /**
     * observedEntities tells Room to re-run the query when the devices table changes.
     */
    @RawQuery(observedEntities = [PersistedNokeDevice::class])
    fun observeDevicesWithFilter(query: SimpleSQLiteQuery): LiveData<List<PersistedNokeDevice>>

    @Query("SELECT * FROM devices WHERE uuid in (:uuids)")
    fun devicesWithIds(uuids: List<String>): List<PersistedNokeDevice>

    /**
     * Returns devices whose uuid is absent from the list: table {a, b, c} with list [a] gives b
     * and c. An empty list returns every device.
     */
    @Query("SELECT * from devices where uuid not in (:currentDeviceIds)")
    fun outdatedDevices(currentDeviceIds: List<String>): List<PersistedNokeDevice>

    @Query("SELECT * from devices where type = 'FOB' and uuid not in (:currentDeviceIds)" )
    fun outdatedFobs(currentDeviceIds: List<String>): List<PersistedNokeDevice>

    @Query("SELECT batteryStatus FROM devices where hardware_type <>'UnitController' and batteryStatus is not null ORDER BY batteryStatus")
    fun lowBatteryDevices() : List<PersistedNokeDevice>

    /**
     * batteryStatus is text, so ORDER BY sorts alphabetically rather than by charge.
     */
    @Query("SELECT uuid FROM devices where hardware_type <>'UnitController' and batteryStatus is not null ORDER BY batteryStatus")
    fun lowBatteryDeviceUUIDs() : List<String>

    @Query("SELECT * FROM devices where displayConnected = 1 ORDER BY displayRssiValue")
    fun observeNearbyDevices() : LiveData<List<PersistedNokeDevice>>

    @Query("SELECT * FROM devices where hardware_type = 'UnitController' and offline_command = 'RELEASED'")
    fun openDevices() : List<PersistedNokeDevice>

    @Query("SELECT * FROM devices where hardware_type = 'UnitController' and batteryStatus is 'Reconnecting'")
    fun badGatewayDevices() : List<PersistedNokeDevice>

    /**
     * Goes through the junction table, so devices linked to no unit never appear.
     */
    @Query("SELECT * FROM devices where uuid IN (SELECT devices_uuid FROM junction_unit_devices WHERE units_uuid = :unitUUID)")
    fun observeDevicesForUnitUUID(unitUUID: String): LiveData<List<PersistedNokeDevice>>

    // Update

    @Query("UPDATE devices SET link_quality = :linkQuality, link_cost = :linkCost, radio_power = :radioPower, next_hop_rssi = :nextHopRssi WHERE uuid = :uuid")
    fun updateMeshNetworkInfo(uuid: String, linkQuality: Int, linkCost: Int, radioPower: Int, nextHopRssi: Int)

    /**
     * Matches on the primary key; nothing changes if no row has it.
     */
    @Update
    fun update(device: PersistedNokeDevice)

    @Query("UPDATE devices SET installStep = :step WHERE uuid = :uuid")
    fun updateInstallStep(uuid: String, step: Int)

    // Delete
    @Delete
    fun delete(device: PersistedNokeDevice)

    @Query("DELETE FROM devices WHERE uuid =:uuid")
    fun deleteByUUID(uuid: String)

    /**
     * Deletes whole device rows whose offline_key_verified is 0; NULL values do not match.
     */
    @Query("DELETE FROM devices WHERE offline_key_verified = 0")
    fun removeOfflineKeys()

    @Query("DELETE FROM devices")
    fun deleteAll()
}
