package com.ixlatix.storagesmartentry.database

import android.util.Log
import androidx.lifecycle.LiveData
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.database.entities.SEHold
import java.util.Date

/**
 * Every public method wraps its work in a closure handed to postTask. While database is null, each
 * DAO call is skipped, so reads return empty lists or null and completions still run.
 */
class DatabaseHelper {

    private var database: AppDatabase? = null

    fun deleteZones(completion: () -> Unit) {
        val task = {
            database?.persistedSEZoneDao().let { dao ->
                dao?.deleteAll()
            }
            completion()
        }
        postTask(task)
    }

    fun saveZones(zones: List<PersistedSEZone>, completion: () -> Unit) {
        // Empty UUIDs are left out of the keep list, so a zone saved with an empty UUID is removed
        // again by the stale pass.
        val task = {
            val uuids = zones.map { it.uuid }
            val propUUIDs: List<String> = uuids.filter { it != "" }
            database?.let {
                it.persistedSEZoneDao()?.insertAll(zones)
            }
            deleteStaleZones(propUUIDs)
        }
        completion()
        postTask(task)
    }

    /**
     * Deletes every stored zone whose UUID is not in zoneUUIDs, so an empty list deletes all
     * zones. Example: stored A, B, C with list A, C deletes B.
     */
    fun deleteStaleZones(zoneUUIDs: List<String>) {
        val task = {
            database?.let { db ->
                db.persistedSEZoneDao()?.let { pszd ->
                    val allZoneUUIDs = pszd.allZoneUUIDs()
                    val uuidsToDelete = allZoneUUIDs?.filter { !zoneUUIDs.contains(it) }
                    uuidsToDelete?.forEach { uuid ->
                        db.persistedSEZoneDao()?.deleteByUUID(uuid)
                    }
                }
            }
        }
        postTask(task)
    }

    fun getAllZones(completion: (List<PersistedSEZone>) -> Unit) {
        val task = {
            val dao = database?.persistedSEZoneDao()

            val zones = dao?.allZones() ?: listOf()
            completion(zones)
        }
        postTask(task)
    }

    /**
     * This only logs unit counts per zone and writes nothing.
     */
    fun testZoneReferences() {
        val task = {
            val dao = database?.persistedSEZoneDao()
            dao?.allZones()?.forEach { zone ->
                val zoneUnitDao = database?.seUnitDao()
                val unitUUIDs = zoneUnitDao?.getUnitsForZoneUUID(zone.uuid) ?: listOf()
                Log.d("SEZONE", "Zone: ${zone.name} has ${unitUUIDs.size} units")
            }
        }
        postTask(task)
    }

    fun getUnitUUIDsForZoneUUID(zoneUUID: String, completion: (List<String>) -> Unit) {
        val task = {
            val list = database?.unitZoneDao()?.unitUUIDsForZone(zoneUUID) ?: listOf()
           completion(list)
        }
        postTask(task)
    }

    /**
     * Hold
     */

    fun saveHolds(holds: List<SEHold>?, completion: () -> Unit) {
        // Stale holds are deleted before the new set is inserted. A null holds list gives an empty
        // keep list, so every stored hold is deleted.
        val task = {
            Log.d("HOLD", "Saving holds: ${holds?.size}")
            val existingUUIDs = database?.seHoldDao()?.holdUUIDs() ?: listOf()
            val newUUIDs = holds?.map { it.uuid }?.filter { it != "" } ?: listOf()

            val uuidsToDelete = existingUUIDs.filter { !newUUIDs.contains(it) }
            deleteStaleHolds(uuidsToDelete)
            database?.seHoldDao()?.insert(holds ?: listOf())
            holds?.forEach { hold ->
                triggerUpdate(hold.lockUUID)
            }
            completion()
        }
        postTask(task)
    }

    private fun deleteStaleHolds(holdUUIDs: List<String>) {
        // The hold is looked up before its row is deleted, because its lockUUID cannot be read
        // afterwards.
        holdUUIDs.forEach { uuid ->
            val hold = database?.seHoldDao()?.fetchHoldByUUID(uuid)
            triggerUpdate(hold?.lockUUID ?: "")
            database?.seHoldDao()?.deleteByUUID(uuid)
        }
    }

    fun holdsForLockUUID(lockUUID: String, completion: (List<SEHold>?) -> Unit) {
        val task = {
            val list = database?.seHoldDao()?.fetchHoldsForLockUUID(lockUUID)
            completion(list)
        }
        postTask(task)
    }

    fun fetchHoldByUUID(uuid: String, completion: (SEHold?) -> Unit) {
        val task = {
            completion(database?.seHoldDao()?.fetchHoldByUUID(uuid))
        }
        postTask(task)
    }

    /**
     * Trigger update for lock (device)
     */

    private fun triggerUpdate(lockUUID: String) {
        // This runs inside the caller's task. It stamps the device, and its unit if one exists,
        // with the current epoch milliseconds. An unknown lock UUID changes nothing.
        val dao = database?.persistedNokeDeviceDao()
        val device = dao?.deviceByUUID(lockUUID)
        if (device != null) {
            device.lastUpdateTime = Date().time
            database?.persistedNokeDeviceDao()?.update(device)
            val unit = database?.seUnitDao()?.unitWithUUID(device.unitUUID)
            if (unit != null) {
                unit.lastUpdateTime = Date().time
                database?.seUnitDao()?.update(unit)
            }
        }
    }

    fun saveAccessCodes(accessCodes: List<SEAccessCode>?, completion: () -> Unit) {
        // The UUIDs are collected before posting. A null list keeps nothing, so every stored
        // access code is deleted.
        val existingCodes = accessCodes?.map { it.uuid } ?: listOf()
        val task = {
            accessCodes?.let { ac ->
                database?.seAccessCodeDao()?.insert(ac)
            }
            deleteStaleAccessCodes(existingCodes)
            completion()
        }
        postTask(task)
    }

    private fun deleteStaleAccessCodes(ids: List<String> ) {
        database?.seAccessCodeDao()?.allUUIDs()?.filter { !ids.contains(it) }?.forEach {
            database?.seAccessCodeDao()?.deleteByUUID(it)
        }
    }

    fun observeAccessCodes(completion: (LiveData<List<SEAccessCode>>?) -> Unit) {
        val task = {
            val liveData = database?.seAccessCodeDao()?.observeAll()
            completion(liveData)
        }
        postTask(task)
    }

    fun observeAccessCodes(searchText: String, completion: (LiveData<List<SEAccessCode>>?) -> Unit) {
        val task = {
            val liveData = database?.seAccessCodeDao()?.searchAccessCodes("$searchText%")
            completion(liveData)
        }
        postTask(task)
    }

    /**
     * The map keys are unitCount, deviceCount, gatewayCount and keypadCount. Any count whose DAO
     * is unavailable is reported as 0.
     */
    fun getInstallToolCounts(completion: (HashMap<String, Int>) -> Unit) {
        val task = {
            val unitCount = database?.seUnitDao()?.let {
                database?.seUnitDao()?.count
            } ?: 0
            val deviceCount = database?.persistedNokeDeviceDao()?.let {
                database?.persistedNokeDeviceDao()?.count
            } ?: 0
            val gatewayCount = database?.seGatewayDao()?.let {
                database?.seGatewayDao()?.count
            } ?: 0
            val keypadCount = database?.persistedNokeDeviceDao()?.keypadCount ?: 0

            val map = HashMap<String, Int>()
            map.put("unitCount", unitCount)
            map.put("deviceCount", deviceCount)
            map.put("gatewayCount", gatewayCount)
            map.put("keypadCount", keypadCount)

            completion(map)
        }
        postTask(task)
    }

    fun updateInstallStep(uuid: String, step: Int, completion: () -> Unit) {
        val task = {
            val device = database?.persistedNokeDeviceDao()?.deviceByUUID(uuid)
            database?.persistedNokeDeviceDao()?.let {
                // The step is stored as text, so 3 is saved as "3".
                device?.installProcessStep = step.toString()
                it.update(device)
            }
            completion()
        }
        postTask(task)
    }
}
