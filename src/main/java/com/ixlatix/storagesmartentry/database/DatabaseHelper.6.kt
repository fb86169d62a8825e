package com.ixlatix.storagesmartentry.database

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.ActivityType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.database.entities.SiteImage
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

class DatabaseHelper {
    private var database: AppDatabase? = null

    /** Observe SE Gateways */
    fun observeGateways (searchText: String? = null, completion: (LiveData<List<SEGateway>>?) -> Unit) {
        if (searchText == null) {
            // A null search observes every gateway. With no database, completion receives null
            // here and in the other observe methods.
            return completion(database?.seGatewayDao()?.observeAll())
        }

        // The text is wrapped in % wildcards, so a gateway matches when the text appears anywhere
        // in the searched field.
        completion(database?.seGatewayDao()?.search("%$searchText%"))
    }

    /** Fetch an SE Gateway by MAC address */
    fun fetchGatewayByMac(mac: String, completion: (SEGateway?) -> Unit) {
        // An empty MAC answers null without touching the DAO.
        postTask { if (mac == "") {
                completion(null)
                return@postTask
            }

            completion(database?.seGatewayDao()?.gatewayByMac(mac))
        }
    }

    /** Observe SE Units */
    fun observeUnitsWithHardwareType(type: HardwareType, completion: (LiveData<List<SEUnitandDevices>>?) -> Unit) {
        completion(database?.seUnitDao()?.observeUnitsWithHardwareType(type))
    }

    /** Observe users */
    fun observeUsersExcluding(
        userUUID: String,
        completion: (LiveData<List<SEUser>>?) -> Unit
    ) {
        completion(database?.seUserDao()?.observeUsersExcluding(userUUID))
    }

    /** Observe activity by [ActivityType] */
    fun observeActivityOfTypes (activityTypes: Array<ActivityType>, completion: (LiveData<List<ActivityLog>>?) -> Unit) {
        completion(database?.activityLogDao()?.observeAllWithTypes(activityTypes))
    }

    /** Observe all persisted fobs */
    fun observeFobs(completion: (LiveData<List<PersistedNokeDevice>>?) -> Unit) {
        postTask { completion(database?.persistedNokeDeviceDao()?.observeDevicesWithType(HardwareType.Fob)) }
    }

    fun observeActiveFobs(completion: (LiveData<List<PersistedNokeDevice>>?) -> Unit) {
        // The quoted 'Fob' and 'Disconnected' must match the stored column values exactly. Unlike
        // observeFobs, this runs on the caller's thread rather than through postTask.
        val qs = SimpleSQLiteQuery("SELECT * FROM devices WHERE hwType == 'Fob' AND connectionState != 'Disconnected'")
        completion(database?.persistedNokeDeviceDao()?.observeDevicesWithFilter(qs))
    }

    fun saveSiteImage(siteImage: SiteImage) {
        postTask {
            // The image is inserted before the broadcast so that receivers can read it. The saved
            // flag is set only after the broadcast.
            database?.siteImageDao()?.insert(siteImage)
            val intent = Intent()
            intent.action = "ImageDownloadedIntentFilter"
            context.sendBroadcast(intent)
            SharedPreferencesHelper(context).setHasSavedSiteImage(true)
        }
    }

    fun fetchSiteImage(completion: (SiteImage?) -> Unit) {
        postTask {
            // Any exception is swallowed, and completion is then never called.
            try {
                val siteImage = database?.siteImageDao()?.getSiteimage()
                completion(siteImage)
            } catch (_: Exception) { }
        }
    }

    fun saveQrLock(qrLock: QRLock) {
        postTask { database?.qrLockDao()?.saveLock(qrLock)}
    }

    fun allQrLocks(completion: (Array<QRLock>?) -> Unit) {
        postTask { completion(database?.qrLockDao()?.allLocks()) }
    }

    fun qrLockCount(completion: (Int) -> Unit) {
        // Reports 0 when there is no database.
        postTask { completion(database?.qrLockDao()?.locksCount() ?: 0) }
    }

    fun deleteAllQrLocks(completion: (() -> Unit)? = null) {
        postTask {
            database?.qrLockDao()?.deleteAll()
            // Runs only after the delete has returned.
            completion?.invoke()
        }
    }

    fun deleteQrLock(qrLock: QRLock) {
        postTask { database?.qrLockDao()?.delete(qrLock) }
    }

    fun updateQRLock(qrLock: QRLock) {
        postTask { database?.qrLockDao()?.update(qrLock) }
    }

    fun observeAllQRLocks(completion: (LiveData<Array<QRLock>>?) -> Unit) {
        postTask { completion(database?.qrLockDao()?.observeAll()) }
    }

    /**
     * Pads the decimal digits into a MAC-like string: 7 gives "00:00:00:00:07", 42 gives
     * "00:00:00:00:42", 123 gives "00:00:00:00:01:23" and 1234 gives "00:00:00:00:12:34". Five or
     * more characters, including a minus sign, give "".
     */
    fun uniqueMac(forInt: Int): String {
        val integer = forInt.toString()
        return when(integer.length) {
            1 -> "00:00:00:00:0$integer"
            2 -> "00:00:00:00:$integer"
            3 -> "00:00:00:00:0${integer[0]}:${integer[1]}${integer[2]}"
            4 -> "00:00:00:00:${integer[0]}${integer[1]}:${integer[2]}${integer[3]}"
            else ->{ "" }
        }
    }

    fun deleteShare(share: SEShare) {
        postTask {
            val seShareUUID = share.uuid
            database?.seShareDao()?.deleteShare(seShareUUID)
        }
    }

    fun deleteDemoModeUser(userUUID: String) {
        postTask {
            // The user and that user's shares are removed in one posted task, user first.
            database?.seUserDao()?.deleteUserByUUID(userUUID)
            database?.seShareDao()?.deleteSharesForUser(userUUID)
        }
    }

    fun deleteAllDemoModeShares() {
        postTask {
            database?.seShareDao()?.deleteAllDemoModeShares()
        }
    }

    fun getDemoModeUserCount(completion: (Int) -> Unit) {
        postTask {
            val count = database?.seUserDao()?.getDemoModeUserCount() ?: 0
            completion(count)
        }
    }

    fun getDemoModeUnitCount(completion: (Int) -> Unit) {
        postTask {
            val count = database?.seUnitDao()?.getDemoModeUnitCount() ?: 0
            completion(count)
        }
    }

    fun deleteAllDemoModeUsers() {
        postTask {
            database?.seUserDao()?.deleteAllDemoModeUsers()
        }
    }

    fun clearDemoModeUnits() {
        postTask {
            database?.seUnitDao()?.clearAllDemoModeUnits()
        }
    }

    fun setUnitToDemoMode(unit: SEUnit) {
        postTask {
            database?.seUnitDao()?.setUnitToDemoMode(unit.uuid)
        }
    }

    fun demoModeUsers(completion: (LiveData<List<SEUser>>?) -> Unit) {
        postTask {
            completion(database?.seUserDao()?.observeDemoModeUsers())
        }
    }

    /**
     * Deletes by user and unit, while the SEShare overload deletes by the share's uuid.
     */
    fun deleteShare(userUUID: String, unitUUID: String) {
        postTask {
            database?.seShareDao()?.deleteShare(userUUID, unitUUID)
        }
    }
}
