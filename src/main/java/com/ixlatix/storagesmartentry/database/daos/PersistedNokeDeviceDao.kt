/*
 * Room DAO over the devices table that counts, fetches, observes, updates and deletes devices
 * keyed by uuid or MAC. LiveData methods re-run their query when the table changes; the rest run
 * once. Connection states go through ConnectionStateConverter, while several queries compare
 * against the literal 'Disconnected', so the converter's stored text must match it. Fobs are told
 * apart by hwType, keypads by a K in hwVersionString.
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
import androidx.room.TypeConverters
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice

@Dao
@TypeConverters(ConnectionStateConverter::class)
interface PersistedNokeDeviceDao {

    // Utils
    @get:Query("SELECT COUNT(uuid) FROM devices")
    val count: Int

    /**
     * The argument is a LIKE pattern: without % it must match the whole version ignoring ASCII
     * case, so 'K' counts only versions that are exactly K.
     */
    @Query("SELECT COUNT(uuid) FROM devices WHERE hwVersionString LIKE :versionString")
    fun countForVersionString(versionString: String) : Int

    /**
     * Same count as countForVersionString("K").
     */
    @get:Query("SELECT COUNT(uuid) FROM devices WHERE hwVersionString LIKE 'K'")
    val keypadCount: Int

    @Query("UPDATE devices SET batteryStatus = :status WHERE uuid == :uuid")
    fun updateBatteryStatusByUUID(status: String, uuid: String)

    /**
     * Keyed by MAC, so every row with that MAC gets the same key and command.
     */
    @Query("UPDATE devices SET masterOfflineKey = :key, rebootCmd = :command WHERE mac == :mac")
    fun updateMasterOfflineKey(key: String, command: String, mac: String)

    /**
     * Marks every device that is not already disconnected as disconnected.
     */
    @Query("UPDATE devices SET connectionState = 'Disconnected'  WHERE connectionState != 'Disconnected'")
    fun setDevicesToDisconnected()

    /**
     * != 'Fob' is not true for a NULL hwType, so those rows drop out too.
     */
    @Query("SELECT uuid FROM devices WHERE hwType != 'Fob'")
    fun allDeviceUUIDs() : List<String>


    // Create
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(device: PersistedNokeDevice): Long

    /**
     * REPLACE deletes a row with a clashing key and inserts the new object in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(devices: List<PersistedNokeDevice>)

    /**
     * The transaction keeps the insert and the fallback update together, with no other write
     * between them.
     */
    @Transaction
    fun upsert(device: PersistedNokeDevice){
        // Insert first; an ignored insert returns -1, so the existing row is updated instead
        val result = insert(device)
        if (result == -1L) {
            // Matches on primary key and rewrites every column from the passed object.
            update(device)
        }
    }

    // Fetch
    @Query("SELECT * FROM devices WHERE uuid == :deviceUUID")
    fun observeDeviceWithUUID(deviceUUID: String) : LiveData<PersistedNokeDevice>

    /**
     * LIKE ignores ASCII case here, and any % or _ in the uuid act as wildcards.
     */
    @Query("SELECT * FROM devices WHERE uuid LIKE :uuid")
    fun deviceByUUID(uuid: String) : PersistedNokeDevice

    /**
     * Plain equality: the MAC must match in full, case included.
     */
    @Query("SELECT * FROM devices where mac = :mac")
    fun deviceByMac(mac: String) : PersistedNokeDevice

    @Query("SELECT connectionState FROM devices where mac = :mac")
    fun connectionStateByMac(mac: String) : ConnectionState

    /**
     * Written through ConnectionStateConverter, the same text the 'Disconnected' queries compare
     * against.
     */
    @Query("UPDATE devices SET connectionState = :state WHERE mac == :mac")
    fun updateConnectionStateByMac(state: ConnectionState, mac: String)

    /**
     * LIKE match: "%AB:CD" finds any MAC ending in AB:CD; only the first match is returned.
     */
    @Query("SELECT * FROM devices WHERE mac LIKE :shortMac")
    fun deviceByShortMac(shortMac: String) : PersistedNokeDevice

    @Query("SELECT * FROM devices")
    fun getAll() : List<PersistedNokeDevice>

    /**
     * A NULL hwVersionString drops out too, since NOT LIKE on NULL is not true.
     */
    @Query("SELECT * FROM devices WHERE hwType != 'Fob' AND hwVersionString NOT LIKE '%K%'")
    fun observeDevicesNoKeypads() : LiveData<List<PersistedNokeDevice>>

    /**
     * A != test is not true for NULL, so rows whose state is NULL are left out.
     */
    @Query("SELECT * FROM devices WHERE connectionState != 'Disconnected'")
    fun getConnectedDevices() : List<PersistedNokeDevice>

    /**
     * Re-emits on any change to the devices table, not only on changes to devices of this type.
     */
    @Query("SELECT * FROM devices WHERE hwType == :type")
    fun observeDevicesWithType(type: HardwareType) : LiveData<List<PersistedNokeDevice>>


    /** All Keypads, Does not search Unitcontrollers */
    @Query("SELECT * FROM devices WHERE hwVersionString LIKE '%K%'")
    fun getAllKeypads() : List<PersistedNokeDevice>

    /**
     * LIKE ignores ASCII case, so a hardware version with a lower-case k also matches.
     */
    @Query("SELECT * FROM devices WHERE hwVersionString LIKE '%K%'")
    fun observeKeypads() : LiveData<List<PersistedNokeDevice>>

    /**
     * Keypads are kept here; only fobs are excluded.
     */
    @Query("SELECT * FROM devices WHERE hwType != 'Fob'")
    fun getAllUnitControllers() : List<PersistedNokeDevice>

    @Query("SELECT * FROM devices WHERE hwType != 'Fob' AND hwVersionString NOT LIKE '%K%'")
    fun getAllUnitControllersNoKeypads() : List<PersistedNokeDevice>

    @RawQuery
    fun devicesWithFilter(query: SimpleSQLiteQuery): List<PersistedNokeDevice>

    /**
     * observedEntities tells Room which table to watch, so the LiveData knows when to re-run the
     * caller's query.
     */
    @RawQuery(observedEntities = [PersistedNokeDevice::class])
    fun observeDevicesWithFilter(query: SimpleSQLiteQuery): LiveData<List<PersistedNokeDevice>>

    /**
     * An empty list matches no row.
     */
    @Query("SELECT * FROM devices WHERE uuid in (:uuids)")
    fun devicesWithIds(uuids: List<String>): List<PersistedNokeDevice>

    /**
     * Non-fob rows missing from the list: ids [a, b] with rows a, b, c yields c, and an empty list
     * returns every non-fob.
     */
    @Query("SELECT * FROM devices WHERE uuid NOT IN (:currentDeviceIds) AND hwType != 'Fob'")
    fun outdatedDevices(currentDeviceIds: List<String>): List<PersistedNokeDevice>

    @Query("SELECT * FROM devices WHERE uuid NOT IN (:currentDeviceIds) AND hwType == 'Fob'")
    fun outdatedFobs(currentDeviceIds: List<String>): List<PersistedNokeDevice>

    /**
     * Tests the number in battery, not the batteryStatus text used by lowBatteryDeviceUUIDs, so
     * the two results can differ.
     */
    @Query("SELECT * FROM devices WHERE battery == 0")
    fun lowBatteryDevices() : List<PersistedNokeDevice>

    /**
     * batteryStatus is text; only the exact value "bad" counts as low.
     */
    @Query("SELECT uuid FROM devices WHERE batteryStatus == 'bad'")
    fun lowBatteryDeviceUUIDs() : List<String>

    @Query("SELECT * FROM devices WHERE connectionState != 'Disconnected'")
    fun observeNearbyDevices() : LiveData<List<PersistedNokeDevice>>

    /**
     * Case-sensitive, so only these two exact spellings count.
     */
    @Query("SELECT * FROM devices WHERE hwState == 'Open' OR hwState == 'Unlocked'")
    fun openDevices() : List<PersistedNokeDevice>

    /**
     * Matches rows whose gwDelinquent integer is exactly 1.
     */
    @Query("SELECT * FROM devices WHERE gwDelinquent == 1")
    fun badGatewayDevices() : List<PersistedNokeDevice>

    /**
     * Devices linked to no unit never appear.
     */
    @Query("SELECT * FROM devices WHERE unitUUID == :unitUUID")
    fun observeDevicesForUnitUUID(unitUUID: String): LiveData<List<PersistedNokeDevice>>

    // Update

    @Query("UPDATE devices SET linkQuality = :linkQuality, linkCost = :linkCost, radioPower = :radioPower, nextHopRssi = :nextHopRssi WHERE uuid == :uuid")
    fun updateMeshNetworkInfo(uuid: String, linkQuality: Int, linkCost: Int, radioPower: Int, nextHopRssi: Int)

    /**
     * A device not yet stored is not inserted, which is why upsert inserts first.
     */
    @Update
    fun update(device: PersistedNokeDevice)

    @Query("UPDATE devices SET installStep = :step WHERE uuid == :uuid")
    fun updateInstallStep(uuid: String, step: Int)

    // Delete
    @Delete
    fun delete(device: PersistedNokeDevice)

    @Query("DELETE FROM devices WHERE uuid == :uuid")
    fun deleteByUUID(uuid: String)

    /**
     * Blanks the offline key and command of every row that has a key; NULL values do not match.
     */
    @Query("UPDATE devices SET offlineKey = '', offlineUnlockCommand = '' WHERE offlineKey != ''")
    fun removeOfflineKeys()

    @Query("DELETE FROM devices")
    fun deleteAll()
}
