package com.ixlatix.storagesmartentry.database

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.getOptionalInt
import org.json.JSONArray
import org.json.JSONObject

// Database query and update operations of DatabaseHelper. Most of them run
// on the background task queue through postTask.
//
// Members declared in the other parts of this class:
//   companion object { val TAG: String; val SQL_CHUNK_SIZE: Int }
//   val context: Context
//   private fun postTask(task: Runnable)
class DatabaseHelper {
    /**
     * Every access goes through ?. so while this is null, lookups hand null to their completion
     * and updates silently do nothing.
     */
    private var database: AppDatabase? = null

    //region SELECT
    fun allGateways(completion: (List<SEGateway>?) -> Unit) {
        // Completion is called on the task thread, so callers must switch threads themselves
        // before touching UI.
        postTask(Runnable {
            val gatewayDAO = database?.seGatewayDao()
            completion(gatewayDAO?.all)
        })
    }

    fun gatewaysWithUUIDs(
        withUUIDs: List<String?>, completion: (List<SEGateway>?) -> Unit
    ) {
        postTask(Runnable {
            val gatewayDAO = database?.seGatewayDao()
            completion(gatewayDAO?.gatewaysWithUUIDs(withUUIDs))
        })
    }

    /**
     * Not posted. The query runs on whatever thread calls this and blocks it.
     */
    fun allConnectedDevices(): List<PersistedNokeDevice>? {
        val deviceDao = database?.persistedNokeDeviceDao()
        return deviceDao?.connectedDevices
    }

    fun lowBatteryDevices(completion: (List<PersistedNokeDevice>?) -> Unit) {
        postTask(Runnable {
            val deviceDao = database?.persistedNokeDeviceDao()
            completion(deviceDao?.lowBatteryDevices())
        })
    }
    //endregion

    //region UPDATE
    fun removeOfflineKeys() {
        postTask(Runnable {
            val deviceDao = database?.persistedNokeDeviceDao()
            deviceDao?.removeOfflineKeys()
        })
    }

    fun updateMasterOfflineKey(
        key: String,
        command: String,
        mac: String
    ) {
        postTask(Runnable {
            val deviceDao = database?.persistedNokeDeviceDao()
            deviceDao?.updateMasterOfflineKey(key, command, mac)
        })
    }

    fun updateBatteryStatuses(lockData: JSONArray, completion: () -> Unit) {
        postTask(Runnable {
            val dataLength = lockData.length()
            // The guard keeps the do-while from reading index 0 of an empty array.
            if (dataLength > 0) {
                var i = 0

                do {
                    // The cast and getString throw if an entry is not an object or lacks lockUUID
                    // or batteryStatus. That ends the task for this and every later entry, and
                    // completion is skipped.
                    val lockInfo = lockData[i] as JSONObject
                    val lockUUID: String = lockInfo.getString("lockUUID")
                    val batteryStatus: String =
                        lockInfo.getString("batteryStatus")

                    //region Update Battery Status
                    val deviceDao = database?.persistedNokeDeviceDao()
                    deviceDao?.updateBatteryStatusByUUID(
                        batteryStatus,
                        lockUUID
                    )
                    //endregion

                    //region Update Mesh Info
                    // Each value is only read once the previous one was present
                    val linkQuality: Int? =
                        lockInfo.getOptionalInt("linkQuality")
                    // The battery status is already written at this point. Mesh info is written
                    // only when all four values are present, so a lock missing any of them keeps
                    // its old mesh values.
                    if (linkQuality != null) {
                        val linkCost: Int? =
                            lockInfo.getOptionalInt("linkCost")
                        if (linkCost != null) {
                            val radioPower: Int? =
                                lockInfo.getOptionalInt("radioPower")
                            if (radioPower != null) {
                                val nextHopRssi: Int? =
                                    lockInfo.getOptionalInt("nextHopRssi")
                                if (nextHopRssi != null) {
                                    val meshDao = database?.persistedNokeDeviceDao()
                                    meshDao?.updateMeshNetworkInfo(
                                        lockUUID,
                                        linkQuality,
                                        linkCost,
                                        radioPower,
                                        nextHopRssi
                                    )
                                }
                            }
                        }
                    }
                    //endregion
                    i++
                } while (i < dataLength)
            }

            // Runs once after every entry is handled, including for an empty array. It is called
            // on the task thread, not the caller's.
            completion()
        })
    }

    fun setAllDevicesToDisconnected() {
        postTask(Runnable {
            val deviceDao = database?.persistedNokeDeviceDao()
            deviceDao?.setDevicesToDisconnected()
        })
    }

    fun updateDevice(device: PersistedNokeDevice) {
        postTask(Runnable {
            val deviceDao = database?.persistedNokeDeviceDao()
            deviceDao?.update(device)
        })
    }

    fun updateDeviceConnectionState(
        state: ConnectionState,
        mac: String
    ) {
        postTask(Runnable {
            val deviceDao = database?.persistedNokeDeviceDao()
            deviceDao?.updateConnectionStateByMac(state, mac)
        })
    }

    fun deleteDevice(device: PersistedNokeDevice) {
        postTask(Runnable {
            val nokeDeviceController =
                NokeDeviceController.getInstance(
                    context
                )
            // The device is taken out of the controller before its row is deleted. Both happen on
            // the task thread.
            nokeDeviceController.removeDevice(device.mac)
            val deviceDao = database?.persistedNokeDeviceDao()
            deviceDao?.delete(device)
        })
    }

    fun updateUnit(unit: SEUnit) {
        postTask(Runnable {
            val unitDao = database?.seUnitDao()
            unitDao?.update(unit)
        })
    }
    //endregion

    //region OPTIONAL SELECT
    fun deviceByMac(mac: String?, completion: (PersistedNokeDevice?) -> Unit) {
        // A null mac gives null without querying the database.
        postTask(Runnable {
            completion(
                if ((mac != null)) (database
                    ?.persistedNokeDeviceDao())?.deviceByMac(mac) else null
            )
        })
    }

    fun hopDevice(shortMac: String, completion: (PersistedNokeDevice?) -> Unit) {
        postTask(Runnable {
            // A leading % makes a LIKE pattern match any MAC that ends in shortMac.
            val device = (database
                ?.persistedNokeDeviceDao())?.deviceByShortMac("%$shortMac")
            completion(device)
        })
    }

    fun connectionStateByMac(
        mac: String?,
        completion: (ConnectionState?) -> Unit
    ) {
        postTask(Runnable {
            completion(
                if ((mac != null)) (database
                    ?.persistedNokeDeviceDao())?.connectionStateByMac(mac) else null
            )
        })
    }
    //endregion

    //region LiveData
    fun devicesWithFilter(
        query: SimpleSQLiteQuery,
        completion: (LiveData<List<PersistedNokeDevice>>?) -> Unit
    ) {
        postTask(Runnable {
            completion(
                (database?.persistedNokeDeviceDao())
                    ?.observeDevicesWithFilter(query)
            )
        })
    }

    fun unitsWithFilter(
        query: SimpleSQLiteQuery,
        completion: (LiveData<List<SEUnitandDevices>>?) -> Unit
    ) {
        // Unlike devicesWithFilter, this is not posted. Completion runs on the caller's thread
        // before this method returns.
        completion(
            (database?.seUnitDao())
                ?.observeUnitsWithFilter(query)
        )
    }

    fun fetchUnitByUUID(
        uuid: String,
        completion: (SEUnitandDevices?) -> Unit
    ) {
        postTask(Runnable {
            completion(
                (database?.seUnitDao())?.fetchUnitByUUID(
                    uuid
                )
            )
        })
    }

    fun fetchUnitByName(
        name: String,
        completion: (SEUnitandDevices?) -> Unit
    ) {
        postTask(Runnable {
            completion(
                (database?.seUnitDao())?.unitByName(
                    name
                )
            )
        })
    }

    fun fetchUnitByMac(
        mac: String,
        completion: (SEUnitandDevices?) -> Unit
    ) {
        postTask(Runnable {
            val possibleDevice =
                (database
                    ?.persistedNokeDeviceDao())?.deviceByMac(mac)
            // Completion runs only when a device with this MAC exists. If there is none, or the
            // database is null, the callback is never invoked.
            if ((possibleDevice != null)) {
                val possibleUnit =
                    (database?.seUnitDao())?.fetchUnitByUUID(possibleDevice.unitUUID)

                completion(possibleUnit)
            }
        })
    }
    //endregion

    fun observeDeviceWithUUID(
        deviceUUID: String,
        completion: (LiveData<PersistedNokeDevice>?) -> Unit
    ) {
        // Completion runs synchronously on the caller's thread.
        completion(
            (database?.persistedNokeDeviceDao())
                ?.observeDeviceWithUUID(deviceUUID)
        )
    }

    fun observeDevicesForUnitId(
        unitUUID: String,
        completion: (LiveData<List<PersistedNokeDevice>>?) -> Unit
    ) {
        completion(
            (database?.persistedNokeDeviceDao())
                ?.observeDevicesForUnitUUID(unitUUID)
        )
    }
}
