package com.ixlatix.storagesmartentry.database

import androidx.lifecycle.LiveData
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser

class DatabaseHelper {

    /**
     * Every query goes through this nullable reference, so while it is unset each call still
     * completes, with 0, an empty list or null as its signature allows.
     */
    private var database : AppDatabase? = null

    /**
     * Keys are "rented", "vacant", "overlock", "other" and "total". Each value comes from its own
     * query, and "total" counts only rentable units, so the four state counts need not add up to
     * it.
     */
    fun chartData(completion : (Map<String, Int>) -> Unit) {
        postTask(
            Runnable {
                val data = HashMap<String, Int>()
                data["rented"] = database?.seUnitDao()?.unitsFor(RentalState.Rented)?.count() ?: 0
                data["vacant"] = database?.seUnitDao()?.unitsFor(RentalState.Vacant)?.count() ?: 0
                data["overlock"] = database?.seUnitDao()?.unitsFor(RentalState.Overlock)?.count() ?: 0
                data["other"] = database?.seUnitDao()?.rentalStateOther()?.count() ?: 0
                data["total"] = database?.seUnitDao()?.getAllOfAccessType(AccessType.Rentable)?.count() ?: 0
                completion(data)
            }
        )
    }

    //Unit counts

    fun rentableUnitCount(completion : (Int) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.getAllOfAccessType(AccessType.Rentable)?.count() ?: 0)
            }
        )
    }

    fun totalUnitCount(completion : (Int) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.getCount() ?: 0)
            }
        )
    }

    fun getAlarmCount(completion : (Int) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.getAllOfHardwareType(HardwareType.Alarm)?.count() ?: 0)
            }
        )
    }

    fun unitCountOther(completion : (Int) -> Unit) {
        postTask(
            Runnable {

                completion(database?.seUnitDao()?.rentalStateOther()?.count() ?: 0)
            }
        )
    }

    fun lowBatteryUnits(completion : (List<SEUnit>?) -> Unit) {
        postTask(
            Runnable {
                // The device query yields unit UUIDs, which are resolved to units in one further
                // query. A null database yields null, not an empty list.
                completion(
                    database?.seUnitDao()?.unitsWithUUIDs(
                        database?.persistedNokeDeviceDao()?.lowBatteryDevices()?.map { it.unitUUID }
                            ?: listOf()
                    )
                )
            }
        )
    }

    fun badGatewayUnits(completion : (List<SEUnit>?) -> Unit) {
        postTask(
            Runnable {
                completion(
                    database?.seUnitDao()?.unitsWithUUIDs(
                        database?.persistedNokeDeviceDao()?.badGatewayDevices()?.map { it.unitUUID }
                            ?: listOf()
                    )
                )
            }
        )
    }

    fun usersWithUUIDs(UUIDs : List<String>, completion : (List<SEUser>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUserDao()?.usersWithUUIDs(UUIDs))
            }
        )
    }

    fun openUnits(completion : (List<SEUnit>) -> Unit) {
        postTask(
            Runnable {
                val list = ArrayList<SEUnit>()
                val uuidsToFind = database?.persistedNokeDeviceDao()?.openDevices()?.map { it.unitUUID }
                    ?: listOf()
                // Look up the units in chunks of SQL_CHUNK_SIZE UUIDs per query
                uuidsToFind.chunked(SQL_CHUNK_SIZE).forEach {
                    // If the database is unset the chunk is skipped rather than aborting, so
                    // completion still receives whatever was collected, in chunk order. With no
                    // open devices the list stays empty.
                    list.addAll(database?.seUnitDao()?.unitsWithUUIDs(it) ?: return@forEach)
                }
                completion(list)
            }
        )
    }

    fun deviceCount(versionString : String, completion : (Int?) -> Unit) {
        postTask(
            Runnable {
                // Counts devices whose version contains versionString
                completion(database?.persistedNokeDeviceDao()?.countForVersionString("%${versionString}%"))
            }
        )
    }

    /**
     * This counts units, not devices, because it sizes the list that lowBatteryUnits returns.
     */
    fun unitCountLowBattery(completion : (Int) -> Unit) = lowBatteryUnits { completion(it?.size ?: 0) }

    fun unitCountBadGateway(completion : (Int) -> Unit) = badGatewayUnits { completion(it?.size ?: 0) }

    /**
     * openUnits always supplies a non-null list, so no fallback is needed here.
     */
    fun unitCountOpen(completion : (Int) -> Unit) = openUnits { completion(it.size) }

    fun unitsWithUUIDs(withUUIDs: List<String>, completion : (List<SEUnit>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.unitsWithUUIDs(withUUIDs))
            }
        )
    }

    /**
     * The LiveData itself is handed back; its value only arrives once the caller observes it.
     */
    fun unitsForUser(userUUID: String, completion : (LiveData<List<SEUnitandDevices>>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.unitsForUser(userUUID))
            }
        )
    }

    fun unitAndDevices(withUUIDs : List<String>, completion : (List<SEUnitandDevices>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.unitsAndDevicesWithUUIDs(withUUIDs))
            }
        )
    }

    fun units(forRentalState: RentalState, completion : (List<SEUnitandDevices>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.unitsFor(forRentalState))
            }
        )
    }
    fun allUnitControllers(completion : (List<PersistedNokeDevice>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.persistedNokeDeviceDao()?.getAllUnitControllers())
            }
        )
    }
    fun allDeviceUUIDs(completion : (List<String>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.persistedNokeDeviceDao()?.allDeviceUUIDs())
            }
        )
    }
    fun lowBatteryUUIDs(completion : (List<String>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.persistedNokeDeviceDao()?.lowBatteryDeviceUUIDs())
            }
        )
    }
    /**
     * Unlike most lookups here, this never passes null, so an unset database looks the same as
     * having no gateways.
     */
    fun allGateways(completion : (List<SEGateway>) -> Unit) {
        postTask(
            Runnable {
                completion(database?.gatewayDao()?.getAllGateways() ?: listOf())
            }
        )
    }
}
