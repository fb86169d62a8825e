package com.ixlatix.storagesmartentry.database

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.helpers.PermissionHelper

class DatabaseHelper(val context: Context) {
    private var database: AppDatabase? = AppDatabase.getAppDatabase(context)

    companion object {
        val TAG: String = DatabaseHelper::class.java.simpleName
        val SQL_CHUNK_SIZE = 999
    }

    /**
     * AsyncTask.execute queues on the serial executor, so posted tasks run one at a time in post
     * order, and a task posted from inside another runs only after the outer one returns.
     */
    private fun postTask(task: Runnable) {
        AsyncTask.execute(task)
    }

    /** Units **/
    fun saveUnit(unit: SEUnit, completion: () -> Unit) {
        // The completion runs on the background thread, after the unit and its zone links are
        // written.
        postTask {
            // Save unit
            this.database?.seUnitDao()?.upsert(unit)
            // Save zones for unit
            this.database?.unitZoneDao()?.deleteItemsByUnitUUID(unit.uuid)
            this.database?.unitZoneDao()?.insert(unit.createCrossReferences())
            completion.invoke()
        }
    }

    fun saveUnits(units: List<SEUnit>?, completion: (() -> Unit)? = null) {
        if (units != null) {
            // TODO Delete at the end, or find alternative to prevent array gap
            this.database?.seUnitDao()?.deleteAll()

            val unitUUIDs = units.map { it.uuid }
            val isClient = PermissionHelper(context).isClient() // Check this before posting the background task
            postTask {
                if (isClient) {
                    // Update units without deleting the all the items
                    // This prevents resetting the useCount back to zero
                    units.forEach { unit ->
                        this.database?.seUnitDao()?.unitWithUUID(unit.uuid)?.let {
                            // When no stored row exists, the unit is upserted with its own
                            // useCount instead.
                            unit.useCount = it.useCount
                            this.database?.seUnitDao()?.upsert(unit)
                        } ?: this.database?.seUnitDao()?.upsert(unit)
                    }
                } else {
                    // Save cross reference
                    val unitZoneRefs = units.map { it.createCrossReferences() }.flatten()

                    this.database?.unitZoneDao()?.deleteAll()
                    this.database?.unitZoneDao()?.insert(unitZoneRefs)
                    // Save units
                    this.database?.seUnitDao()?.insertAll(units)
                }
                // This only queues another task, so the completion below runs before stale units
                // are removed and before the broadcast.
                this.deleteOutdatedUnits(unitUUIDs)
                completion?.invoke()
            }
        }
    }

    fun favoriteUnits(completion: (List<SEUnitandDevices>?) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.favoriteUnits())
        }
    }

    fun observeUnits(withUUIDs: List<String>, completion: (LiveData<List<SEUnitandDevices>>?) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.observeUnitsWithUUIDs(withUUIDs))
        }
    }

    private fun deleteOutdatedUnits(unitUUIDs: List<String>) {
        postTask {
            this.database?.seUnitDao()?.allUnitUUIDs()?.let {
                // minus keeps stored UUIDs absent from the new list, e.g. stored [a, b, c] with
                // new [a, c] deletes b.
                val uuidsToDelete = it.minus(unitUUIDs)
                uuidsToDelete.forEach { uuid ->
                    this.database?.seUnitDao()?.deleteByUUID(uuid)
                }
            }

            // Notify that units have been saved
            val intent = Intent().apply {
                // Receivers must register for this exact action string to hear that units were
                // saved.
                action = "LocksSavedIntentFilter"
            }
            context.sendBroadcast(intent)
        }
    }

    fun fetchUnitsAndEntries(completion: (List<SEUnitandDevices>) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.fetchAll() ?: emptyList())
        }
    }

    fun fetchUnits(completion: (List<SEUnitandDevices>) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.getAllOfAccessType(AccessType.Rentable) ?: emptyList())
        }
    }

    fun fetchEntries(completion: (List<SEUnitandDevices>) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.getAllOfAccessType(AccessType.Site) ?: emptyList())
        }
    }

    fun fetchAllUnits(completion: (List<SEUnitandDevices>) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.fetchAll() ?: emptyList())
        }
    }

    /** Devices **/
    fun saveDevices(devices: List<PersistedNokeDevice>?, hardwareType: HardwareType? = null, deleteOutdated: Boolean = true, completion: (() -> Unit)? = null) {
        if (devices == null) {
            // On null the completion runs at once on the caller's thread, not in the background.
            completion?.invoke()
            return
        }

        val deviceUUIDs = devices.map { it.uuid }
        postTask {
            devices.forEach {
                NokeDeviceController.getInstance(context).addDevice(it, true)
            }
            // Determine whether to delete all data or just a hardwareType
            hardwareType?.let {
                // A non-null hardwareType other than Fob deletes nothing, and deleteOutdated is
                // then ignored.
                if (hardwareType == HardwareType.Fob) {
                    // Queued behind this task, so the deletion sees the rows inserted below and
                    // runs after the completion.
                    deleteOutdatedFobs(deviceUUIDs)
                }
            } ?: run {
                if (deleteOutdated) {
                    deleteOutdatedDevices(deviceUUIDs)
                }
            }

            if (PermissionHelper(context).isClient()) {
                devices.forEach {
                    this.database?.persistedNokeDeviceDao()?.upsert(it)
                }
            } else {
                this.database?.persistedNokeDeviceDao()?.insertAll(devices)
            }
            completion?.invoke()
        }
    }

    fun hasKeypad(completion: (Boolean) -> Unit) {
        postTask {
            // A null database reports false.
            completion.invoke((this.database?.persistedNokeDeviceDao()?.getAllKeypads() ?: emptyList()).isNotEmpty())
        }
    }

    fun offlineKeysExpired(completion: (Boolean) -> Unit) {
        postTask {
            // True only when at least one device with offline unlock has an expired key; no such
            // devices gives false.
            completion.invoke(
                this.database?.persistedNokeDeviceDao()?.getAll()
                    ?.filter { it.hasOfflineUnlock() }
                    ?.map { it.offlineKeyExpired() }?.contains(true) == true
            )
        }
    }

    private fun deleteOutdatedDevices(deviceUUIDs: List<String>) {
        postTask {
            this.database?.persistedNokeDeviceDao()?.allDeviceUUIDs()?.let {
                val uuidsToDelete = it.minus(deviceUUIDs)
                uuidsToDelete.forEach { uuid ->
                    this.database?.persistedNokeDeviceDao()?.deleteByUUID(uuid)
                }
            }
        }
    }

    private fun deleteOutdatedFobs(fobUUIDs: List<String>) {
        postTask {
            // Remove stored fobs that are no longer in the given list
            this.database?.persistedNokeDeviceDao()?.getAll()
                ?.filter { it.hardwareType == HardwareType.Fob && !fobUUIDs.contains(it.uuid) }
                ?.forEach { fob ->
                    this.database?.persistedNokeDeviceDao()?.deleteByUUID(fob.uuid)
                }
        }
    }

}
