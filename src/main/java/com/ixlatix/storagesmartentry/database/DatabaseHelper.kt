/*
 * Stores and reads the app's local data (sites, units, devices, gateways, users, shares, holds,
 * zones, access codes, holidays, support tickets, site maps and QR locks) and hands results back
 * through completion lambdas. Most public methods wrap their DAO calls in a task given to
 * postTask, so the work runs off the calling thread. A task posted from inside another task is
 * queued behind it, and several methods depend on that order. Many save methods sync a table: they
 * write the incoming rows, then delete stored rows whose UUIDs are not among them. A few observe
 * and query methods skip postTask and run on the caller's thread. Other side effects are
 * registering devices with NokeDeviceController, broadcasting intents such as
 * LocksSavedIntentFilter, and a delayed sites-saved broadcast sent through SitesSavedTimerTask.
 */
package com.ixlatix.storagesmartentry.database

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.daos.ActivityLogDao
import com.ixlatix.storagesmartentry.database.daos.SEGatewayDao
import com.ixlatix.storagesmartentry.database.daos.SEShareDao
import com.ixlatix.storagesmartentry.database.daos.SESiteDao
import com.ixlatix.storagesmartentry.database.daos.SEUnitDao
import com.ixlatix.storagesmartentry.database.daos.SEUserDao
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.ActivityType
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.database.entities.PositionBeacon
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.database.entities.SEHoliday
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SESiteMap
import com.ixlatix.storagesmartentry.database.entities.SESiteMapSVG
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.database.entities.SiteImage
import com.ixlatix.storagesmartentry.extensions.getOptionalInt
import com.ixlatix.storagesmartentry.extensions.start
import com.ixlatix.storagesmartentry.extensions.toDateTimeString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType
import com.ixlatix.storagesmartentry.ui.sitemap.SiteMapStatusType
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wraps each DAO operation in postTask, and results come back through completion callbacks run
 * inside that task.
 *
 * Every operation runs inside postTask, and completions are called from within that task. When
 * database is null, reads report empty, null or 0, and writes do nothing.
 *
 * Every public method wraps its work in a closure handed to postTask. While database is null, each
 * DAO call is skipped, so reads return empty lists or null and completions still run.
 */
class DatabaseHelper(val context: Context) {
    /**
     * Fetched once when the helper is built; nothing in this class reassigns it.
     */
    private var database: AppDatabase? = AppDatabase.getAppDatabase(context)

    companion object {
        // Log tag taken from the class's simple name; saveSharedUsers uses it when logging the
        // stale-user deletion.
        val TAG: String = DatabaseHelper::class.java.simpleName
        // Upper bound on UUIDs per IN-list query in openUnits, matching SQLite's long-standing
        // default limit on bound parameters per statement. For example, 2,500 UUIDs are sent as
        // three queries of 999, 999 and 502.
        val SQL_CHUNK_SIZE = 999
    }

    /**
     * AsyncTask.execute(Runnable) hands the task to AsyncTask's default serial executor. Posted
     * tasks therefore run one at a time, off the caller's thread, in the order they were posted. A
     * postTask made from inside a running task is queued behind it and starts only after the
     * current task returns. saveUnits, saveDevices and saveZones depend on this to order their
     * follow-up deletions against their completions.
     */
    private fun postTask(task: Runnable) {
        AsyncTask.execute(task)
    }

    /** Units **/
    fun saveUnit(unit: SEUnit, completion: () -> Unit) {
        // Upserts the unit, then replaces its zone cross references with the fresh set from
        // createCrossReferences. The completion runs after both writes, on the executor thread.
        postTask {
            // Save unit
            this.database?.seUnitDao()?.upsert(unit)
            // Save zones for unit
            this.database?.unitZoneDao()?.deleteItemsByUnitUUID(unit.uuid)
            // Must follow the delete: inserting first would let deleteItemsByUnitUUID remove the
            // new rows as well, leaving the unit with no zone references.
            this.database?.unitZoneDao()?.insert(unit.createCrossReferences())
            completion.invoke()
        }
    }

    /**
     * A null list returns without posting anything, so the completion is never called in that
     * case.
     */
    fun saveUnits(units: List<SEUnit>?, completion: (() -> Unit)? = null) {
        if (units != null) {
            val unitUUIDs = units.map { it.uuid }
            val isClient = PermissionHelper(context).isClient() // Check this before posting the background task
            postTask {
                // The client path merges row by row. For a unit already stored, the stored
                // useCount is copied onto the incoming object before the upsert; for example,
                // stored useCount 5 and incoming 0 writes 5. Zone cross references are not touched
                // on this path.
                if (isClient) {
                    // Update units without deleting the all the items
                    // This prevents resetting the useCount back to zero
                    units.forEach { unit ->
                        this.database?.seUnitDao()?.unitWithUUID(unit.uuid)?.let {
                            unit.useCount = it.useCount
                            this.database?.seUnitDao()?.upsert(unit)
                        } ?: this.database?.seUnitDao()?.upsert(unit)
                    }
                } else {
                    // Save cross reference
                    val unitZoneRefs = units.map { it.createCrossReferences() }.flatten()

                    // The non-client path rebuilds from scratch. Every cross reference and every
                    // unit row is deleted and the incoming set is inserted, so stored counters
                    // such as useCount become whatever the incoming objects carry.
                    this.database?.unitZoneDao()?.deleteAll()
                    this.database?.unitZoneDao()?.insert(unitZoneRefs)
                    // TODO Delete at the end, or find alternative to prevent array gap
                    this.database?.seUnitDao()?.deleteAll()
                    // Save units
                    this.database?.seUnitDao()?.insertAll(units)
                }
                // deleteOutdatedUnits posts its own task, so it runs after this one ends. The
                // completion below therefore fires before stale units are removed and before the
                // LocksSavedIntentFilter broadcast. After a non-client save, the table already
                // holds only incoming units, so that pass finds nothing to delete.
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

    /**
     * The LiveData is handed over on the executor thread. LiveData.observe must be called on the
     * main thread, so callers need to switch threads before attaching an observer.
     */
    fun observeUnits(withUUIDs: List<String>, completion: (LiveData<List<SEUnitandDevices>>?) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.observeUnitsWithUUIDs(withUUIDs))
        }
    }

    /**
     * Takes the stored unit UUIDs minus the incoming ones and deletes each leftover; for example,
     * stored [A, B, C] and incoming [A, C] deletes B. An empty incoming list deletes every unit.
     * The broadcast is sent afterwards whether or not anything was deleted, and also when the
     * database is null.
     */
    private fun deleteOutdatedUnits(unitUUIDs: List<String>) {
        postTask {
            this.database?.seUnitDao()?.allUnitUUIDs()?.let {
                val uuidsToDelete = it.minus(unitUUIDs)
                uuidsToDelete.forEach { uuid ->
                    this.database?.seUnitDao()?.deleteByUUID(uuid)
                }
            }

            // Notify that units have been saved
            val intent = Intent().apply {
                action = "LocksSavedIntentFilter"
            }
            context.sendBroadcast(intent)
        }
    }

    /**
     * Same query as fetchAllUnits. A null database yields an empty list rather than null.
     */
    fun fetchUnitsAndEntries(completion: (List<SEUnitandDevices>) -> Unit) {
        postTask {
            completion.invoke(this.database?.seUnitDao()?.fetchAll() ?: emptyList())
        }
    }

    /**
     * Rentable access type only; fetchEntries runs the same query for AccessType.Site.
     */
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
        // A null list still calls the completion (unlike saveUnits), so a caller waiting on it is
        // released.
        if (devices == null) {
            completion?.invoke()
            return
        }

        val deviceUUIDs = devices.map { it.uuid }
        postTask {
            // Every incoming device is registered with the NokeDeviceController singleton before
            // any database write in this task.
            devices.forEach {
                NokeDeviceController.getInstance(context).addDevice(it, true)
            }
            // Determine whether to delete all data or just a hardwareType
            hardwareType?.let {
                if (hardwareType == HardwareType.Fob) {
                    deleteOutdatedFobs(deviceUUIDs)
                }
            } ?: run {
                if (deleteOutdated) {
                    deleteOutdatedDevices(deviceUUIDs)
                }
            }

            // Clients upsert device by device; other roles use a single insertAll.
            // PermissionHelper is read here on the executor thread, whereas saveUnits reads it
            // before posting.
            if (PermissionHelper(context).isClient()) {
                devices.forEach {
                    this.database?.persistedNokeDeviceDao()?.upsert(it)
                }
            } else {
                this.database?.persistedNokeDeviceDao()?.insertAll(devices)
            }
            // Runs before the queued prune task, so code reacting to this completion may still see
            // devices that are about to be deleted.
            completion?.invoke()
        }
    }

    /**
     * True when at least one keypad row exists; false when there are none or the database is null.
     */
    fun hasKeypad(completion: (Boolean) -> Unit) {
        postTask {
            completion.invoke((this.database?.persistedNokeDeviceDao()?.getAllKeypads() ?: emptyList()).isNotEmpty())
        }
    }

    /**
     * Only devices with an offline unlock are checked, and the result is true if any of them
     * reports an expired key. The trailing == true turns a null chain (no database) into false.
     */
    fun offlineKeysExpired(completion: (Boolean) -> Unit) {
        postTask {
            completion.invoke(
                this.database?.persistedNokeDeviceDao()?.getAll()
                    ?.filter { it.hasOfflineUnlock() }
                    ?.map { it.offlineKeyExpired() }?.contains(true) == true
            )
        }
    }

    /**
     * Deletes every stored device whose UUID is not in deviceUUIDs, with one deleteByUUID call per
     * leftover. An empty deviceUUIDs list removes every stored device.
     */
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


    /***** Private Helpers *****/

    private fun deleteOutdatedFobs(fobUUIDs: List<String>) {
        // The DAO's outdatedFobs query picks the rows from the incoming fob UUIDs, and each
        // returned row is deleted with its own call.
        postTask(Runnable {
            val items: List<PersistedNokeDevice> = database?.persistedNokeDeviceDao()?.outdatedFobs(fobUUIDs) ?: listOf()
            for (item in items) {
                database?.persistedNokeDeviceDao()?.delete(item)
            }
        })
    }

    /***** Public Lookups *****/

    //Fetch Devices
    fun fetchDeviceByUUID(uuid: String, completion: (device: PersistedNokeDevice?) -> Unit) {
        postTask(Runnable {
            completion(database?.persistedNokeDeviceDao()?.deviceByUUID(uuid = uuid))
        })
    }

    /**
     * Returns the DAO's getAllUnitControllersNoKeypads result, or an empty list when there is no
     * database.
     */
    fun allDevicesNoFobsNoKeypads(completion: (devices: List<PersistedNokeDevice>) -> Unit) {
        postTask(Runnable {
            completion(database?.persistedNokeDeviceDao()?.getAllUnitControllersNoKeypads() ?: emptyList())
        })
    }

    fun observeDevicesNoKeypads(completion: (devices: LiveData<List<PersistedNokeDevice>>?) -> Unit) {
        postTask(Runnable {
            completion(database?.persistedNokeDeviceDao()?.observeDevicesNoKeypads())
        })
    }

    fun allKeypads(completion: (devices: List<PersistedNokeDevice>) -> Unit) {

        postTask(Runnable {
            completion(database?.persistedNokeDeviceDao()?.getAllKeypads() ?: emptyList())
        })
    }

    fun observeKeypads(completion: (devices: LiveData<List<PersistedNokeDevice>>?) -> Unit) {
        postTask(Runnable {
            completion(database?.persistedNokeDeviceDao()?.observeKeypads())
        })
    }

    //Save Data
    fun saveTenants(tenants: List<SEUser>?) {
        // A null list is ignored. Each tenant is inserted with its own DAO call, in list order.
        if(tenants == null) return

        postTask(Runnable {
            for (tenant in tenants) {
                database?.seUserDao()?.insert(tenant)
            }
        })
    }

    /**
     * Registers every stored device with NokeDeviceController, using the one-argument addDevice
     * form rather than the two-argument form saveDevices uses.
     */
    fun loadDevices() {
        postTask(Runnable {
            val items: List<PersistedNokeDevice>? = database?.persistedNokeDeviceDao()?.getAll()
            if(items != null) {
                for(item in items) {
                    NokeDeviceController.getInstance(context).addDevice(item)
                }
            }
        })

    }

    /**
     * clearAllTables empties every table of the database. That includes the signed-in user's row
     * and the sites, zones and QR locks that clearSiteData leaves in place.
     */
    fun clearData() {
        postTask(Runnable {
            database?.clearAllTables()
        })
    }

    /**
     * Clears shares, units, users except the signed-in one, devices, activity and gateways. Site
     * rows, zones, unit-zone references, holds, access codes, QR locks, maps and support tickets
     * are not touched here.
     */
    fun clearSiteData() {
        postTask(Runnable {
            database?.seShareDao()?.deleteAll()

            database?.seUnitDao()?.deleteAll()

            //exclude user's SEUser
            val uuid = SharedPreferencesHelper(context).getUserUUID()
            database?.seUserDao()?.deleteAllExcluding(uuid = uuid)

            database?.persistedNokeDeviceDao()?.deleteAll()

            database?.activityLogDao()?.deleteAll()

            database?.seGatewayDao()?.deleteAll()
        })
    }

    /**
     * Parses the JSON into an SESite and upserts it; when parse returns null nothing is written.
     */
    fun updateSiteHours(siteData: JSONObject) {
        postTask(Runnable {
            val site = SESite.parse(siteData)
            if (site != null) {
                database?.seSiteDao()?.upsert(site)
            }
        })
    }

    /**
     * A null array returns without posting, so neither the completion nor the
     * SitesSavedIntentFilter broadcast happens in that case.
     */
    fun saveSites(sites: Array<SESite>?, completion: (() -> Unit)? = null) {
        if (sites == null) return

        postTask(Runnable {
            // Each site is upserted on its own, and units nested in a site are not saved here.
            for (site in sites) {
                database?.seSiteDao()?.upsert(site)

                //TODO - we don't save units for each site
            }

            val broadcastReceiverIntent: Intent = Intent()
            broadcastReceiverIntent.action = "SitesSavedIntentFilter"

            //notify 'sites saved' listeners two seconds later
            val timer = Timer("SitesSaved", false)
            // The broadcast and completion run 2000 ms after the upserts, on this Timer's own
            // background thread and not the posting thread. Each save creates a new non-daemon
            // Timer, cancelled once it has run.
            timer.schedule(SitesSavedTimerTask(this, broadcastReceiverIntent) {
                timer.cancel()
                completion?.invoke()
            }, 2000)
        });
    }

    fun searchSites(searchText: String,completion: (sites: List<SESite>?) -> Unit) {

        postTask(Runnable {
            val sites: List<SESite>? = database?.seSiteDao()?.searchAll(searchText)
            completion(sites)
        });
    }

    fun fetchAllSites(completion: (sites: List<SESite>) -> Unit) {

        postTask(Runnable {
            val sites: List<SESite>? = database?.seSiteDao()?.fetchAll()
            completion(sites ?: emptyList())
        });
    }

    fun insertShare(share: SEShare) {
        postTask(Runnable {
            database?.seShareDao()?.insert(share)
        });
    }

    fun saveShares(shares: Array<SEShare>?) {
        if (shares == null) return

        // The stale-share delete runs before the inserts, so shares missing from the new array are
        // removed. For example, stored [s1, s2] and incoming [s2, s3] deletes s1 and then writes
        // s2 and s3.
        postTask(Runnable {
            //build a list of all the uuids of the given shares
            val existingUUIDs = ArrayList<String>(shares.count())
            for (share in shares) {
                existingUUIDs.add(share.uuid)
            }

            //delete any stored shares that are not in the given list
            database?.seShareDao()?.deleteStaleShares(uuids = existingUUIDs)

            //now insert/update all the given shares
            for (share in shares) {
                database?.seShareDao()?.insert(share)
            }
        });
    }

    fun fetchLatestShareForUser(recipientUUID: String, completion: (share: SEShare?) -> Unit) {
        postTask(Runnable {
            val shares: List<SEShare> =
                database?.seShareDao()?.fetchSharesForUser(recipientUUID) ?: emptyList()

            // Sorts descending by parsed endDate, so this returns the share with the latest end
            // date, or null when there are none.
            completion(shares.sortedByDescending { DateFormatHelper().date(it.endDate) }.firstOrNull())
        });
    }

    fun fetchSharesForUser(recipientUUID: String, completion: (shares: List<SEShare>?) -> Unit) {
        postTask(Runnable {
            completion(database?.seShareDao()?.fetchSharesForUser(recipientUUID))
        });
    }


    fun fetchAllShares(completion: (shares: List<SEShare>) -> Unit) {
        postTask(Runnable {
            completion(database?.seShareDao()?.fetchAll() ?: emptyList())
        });
    }

    fun observeSharesWithUser(userUUID: String, completion: (shares: LiveData<List<SEShare>>?) -> Unit) {
        postTask(Runnable {
            completion(database?.seShareDao()?.observeSharesForUser(userUUID))
        });
    }

    fun observeSharesForUnit(unitUUID: String, completion: (shares: LiveData<List<SEShare>>?) -> Unit) {
        postTask(Runnable {
            database?.seShareDao()?.observeSharesForUnit(unitUUID)?.also { completion(it) }
        });
    }


    fun fetchUsers(completion: (List<SEUser>) -> Unit) {
        postTask {
            val users = this.database?.seUserDao()?.fetchAll() ?: emptyList()
            completion(users)
        }
    }

    fun saveEmployees(users: List<SEUser>, deleteStale: Boolean, completion: () -> Unit) {
        postTask {
            // Incoming users are written first. The pruning below compares only against the
            // employee UUIDs the DAO returns.
            this.database?.seUserDao()?.insert(users)

            if (deleteStale) {
                // Blank UUIDs are dropped and the signed-in user's UUID is added, so that user is
                // never counted as orphaned. For example, stored employees [a, b, me] with
                // incoming [a, ""] keep a and me and delete b.
                var allUUIDs = users.map { it.uuid }.filter { it != "" }.toMutableList()
                val sharedPreferencesHelper = SharedPreferencesHelper(context)
                allUUIDs.add(sharedPreferencesHelper.userUUID)
                val existingUUIDs = this.database?.seUserDao()?.allEmployeeUUIDs() ?: emptyList()
                // Remove any that don't exist
                val orphaned = existingUUIDs - allUUIDs

                for (orphan in orphaned) {
                    this.database?.seUserDao()?.deleteUserByUUID(orphan)
                }
            }
            // Runs after any pruning, in both branches.
            completion()
        }
    }

    fun saveSharedUsers(users: List<SEUser>?, deleteStale: Boolean) {
        // A null list is ignored. The signed-in user's UUID is added to the keep list so
        // deleteStaleUsers does not remove that user. Stale users are deleted before the incoming
        // users are inserted, so incoming rows are not lost to the prune.
        users?.let { sharedUsers ->
            postTask {
                // Keep the signed-in user
                var allTheseUUIDs = sharedUsers.map { it.uuid }.toMutableList()
                val sharedPreferencesHelper = SharedPreferencesHelper(context)
                allTheseUUIDs.add(sharedPreferencesHelper.userUUID)

                if (deleteStale) {
                    Log.d(TAG, "DELETE STALE USERS: $allTheseUUIDs")
                    database?.seUserDao()?.deleteStaleUsers(allTheseUUIDs)
                }
                database?.seUserDao()?.insert(sharedUsers)
            }
        }
    }

    /**
     * Filters by the site UUID held in shared preferences at the moment the task runs, not when
     * the call was made.
     */
    fun usersOnSite(completion: (List<SEUser>) -> Unit) {
        postTask {
            val siteUUID = SharedPreferencesHelper(context).siteUUID
            val users = this.database?.seUserDao()?.usersOnSite(siteUUID) ?: emptyList()
            completion(users)
        }
    }

    fun saveActivity(activity: List<ActivityLog>?) {
        activity?.let { activity ->
            postTask {
                database?.activityLogDao()?.insert(activity)
            }
        }
    }

    fun saveGateways(gateways: List<SEGateway>?) {
        gateways?.let { gateways ->
            postTask {
                // Inserts every gateway in one call, then calls ApiClient.checkForImageUrl once
                // per gateway UUID, still on the executor thread.
                this.database?.seGatewayDao()?.insert(gateways)
                for (gateway in gateways) {
                    ApiClient(context).checkForImageUrl(gateway.uuid)
                }
            }
        }
    }

    /**
     * Only the first gateway returned by getAll is used. A missing gateway, or a diagExpiration
     * that parses to a null date, gives null. The return@postTask makes sure the completion runs
     * exactly once.
     */
    fun gatewayDiagExpiration(completion: (String?) -> Unit) {
        postTask {
            // Just get the first Gateway
            this.database?.seGatewayDao()?.getAll()?.firstOrNull()?.let { gateway ->
                val dateFormatHelper = DateFormatHelper()
                val date = dateFormatHelper.date(gateway.diagExpiration)
                completion(date?.toDateTimeString())
                return@postTask
            }
            completion(null)
        }
    }

    fun fetchGatewayByUUID(uuid: String, completion: (SEGateway?) -> Unit) {
        postTask {
            val gateway = database?.seGatewayDao()?.gatewayByUUID(uuid)
            completion(gateway)
        }
    }

    fun updateGateway(gateway: SEGateway) {
        postTask {
            this.database?.seGatewayDao()?.update(gateway)
        }
    }

    fun deleteGateway(uuid: String) {
        postTask {
            this.database?.seGatewayDao()?.deleteByUUID(uuid = uuid)
        }
    }

    fun deleteAllActivity() {
        postTask {
            this.database?.activityLogDao()?.deleteAll()
        }
    }

    fun deleteAllGateways() {
        postTask {
            this.database?.seGatewayDao()?.deleteAll()
        }
    }

    fun fetchSite(byUUID: String, completion: (SESite?) -> Unit) {
        postTask {
            val site = this.database?.seSiteDao()?.fetchSiteWithUUID(byUUID)
            completion(site)
        }
    }

    /**
     * Null when the database is absent; otherwise the DAO's site count.
     */
    fun fetchSiteCount(completion: (Int?) -> Unit) {
        postTask {
            val siteCount = this.database?.seSiteDao()?.getCount()
            completion(siteCount)
        }
    }

    fun fetchUser(byUUID: String, completion: (SEUser?) -> Unit) {
        postTask {
            val seUser = this.database?.seUserDao()?.fetchUserWithUUID(byUUID)
            completion(seUser)
        }
    }

    fun saveUser(user: SEUser?) {
        user?.let { user ->
            postTask {
                database?.seUserDao()?.insert(user)
            }
        }
    }

    fun observeSearchUnits(searchText: String, completion:(LiveData<List<SEUnitandDevices>>?) -> Unit) {
        postTask {
            val unitsAndDevices = this.database?.seUnitDao()?.searchBy(searchText)
            completion(unitsAndDevices)
        }
    }

    /**
     * This will check if the tenant has any overlocked units
     */
    fun tenantHasOverlockedUnit(completion: (Boolean) -> Unit) {
        // True when at least one unit is in RentalState.Overlock; false when the database is
        // absent.
        postTask {
            val units = this.database?.seUnitDao()
                ?.unitsFor(RentalState.Overlock)
                ?: emptyList()

            completion(units.size > 0)
        }
    }

    fun observeSearchUsers(searchText: String, completion:(LiveData<List<SEUser>>?) -> Unit) {
        postTask {
            val users = this.database?.seUserDao()?.searchBy(searchText)
            completion(users)
        }
    }

    fun unitCount(forRentalState: RentalState, completion: (Int) -> Unit) {
        postTask {
            val unitCount = this.database?.seUnitDao()?.unitsFor(forRentalState)?.size ?: 0
            completion(unitCount)
        }
    }


    fun chartData(completion : (Map<String, Int>) -> Unit) {
        postTask(
            Runnable {
                // Builds five counts: rented, vacant and overlock by rental state, other from
                // rentalStateOther, and total as the number of Rentable units. Each is 0 without a
                // database. total is not computed as the sum of the others, so the four parts need
                // not add up to it.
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

    /**
     * Counts every unit row whatever its access type, unlike rentableUnitCount, which counts only
     * Rentable units.
     */
    fun totalUnitCount(completion : (Int) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.getCount() ?: 0)
            }
        )
    }

    /**
     * Counts units whose hardware type is Alarm.
     */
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

    /**
     * Collects the unitUUID of every low-battery device and looks the units up in one query. With
     * no low-battery devices the DAO receives an empty UUID list.
     */
    fun lowBatteryUnits(completion : (List<SEUnit>?) -> Unit) {
        postTask(
            Runnable {
                completion(
                    database?.seUnitDao()?.unitsWithUUIDs(
                        database?.persistedNokeDeviceDao()?.lowBatteryDevices()?.map { it.unitUUID }
                            ?: listOf()
                    )
                )
            }
        )
    }

    /**
     * Same shape as lowBatteryUnits, but it starts from badGatewayDevices.
     */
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

    /**
     * Maps each open device to its unitUUID and fetches the units chunk by chunk, adding each
     * chunk's results to the list in chunk order.
     */
    fun openUnits(completion : (List<SEUnit>) -> Unit) {
        postTask(
            Runnable {
                val list = ArrayList<SEUnit>()
                val uuidsToFind = database?.persistedNokeDeviceDao()?.openDevices()?.map { it.unitUUID }
                    ?: listOf()
                // Look up the units in chunks of SQL_CHUNK_SIZE UUIDs per query
                uuidsToFind.chunked(SQL_CHUNK_SIZE).forEach {
                    // return@forEach skips only this chunk's add when the database or DAO is null;
                    // the remaining chunks are still tried.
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
     * These three counts reuse the list queries above and report the list size. The work runs on
     * the executor thread, and a null list counts as 0.
     */
    fun unitCountLowBattery(completion : (Int) -> Unit) = lowBatteryUnits { completion(it?.size ?: 0) }

    fun unitCountBadGateway(completion : (Int) -> Unit) = badGatewayUnits { completion(it?.size ?: 0) }

    fun unitCountOpen(completion : (Int) -> Unit) = openUnits { completion(it.size) }

    fun unitsWithUUIDs(withUUIDs: List<String>, completion : (List<SEUnit>?) -> Unit) {
        postTask(
            Runnable {
                completion(database?.seUnitDao()?.unitsWithUUIDs(withUUIDs))
            }
        )
    }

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
    // Database query and update operations of DatabaseHelper. Most of them run
    // on the background task queue through postTask.
    //region SELECT
    fun allGateways(completion: (List<SEGateway>?) -> Unit) {
        postTask(Runnable {
            val gatewayDAO = database?.seGatewayDao()
            completion(gatewayDAO?.getAll())
        })
    }

    /**
     * withUUIDs may contain nulls, which are passed to the DAO as they are.
     */
    fun gatewaysWithUUIDs(
        withUUIDs: List<String?>, completion: (List<SEGateway>?) -> Unit
    ) {
        postTask(Runnable {
            val gatewayDAO = database?.seGatewayDao()
            completion(gatewayDAO?.gatewaysWithUUIDs(withUUIDs))
        })
    }

    fun devicesWithUUIDs(withUUIDs: List<String>, completion: (List<PersistedNokeDevice>?) -> Unit) {
        postTask(Runnable {
            completion(database?.persistedNokeDeviceDao()?.devicesWithIds(withUUIDs))
        })
    }

    /**
     * Runs synchronously on the caller's thread with no postTask, so the DAO query blocks the
     * caller. Returns null when the database is absent.
     */
    fun allConnectedDevices(): List<PersistedNokeDevice>? {
        val deviceDao = database?.persistedNokeDeviceDao()
        return deviceDao?.getConnectedDevices()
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
            // The do-while runs once per array element. The dataLength > 0 guard keeps it from
            // reading index 0 of an empty array.
            val dataLength = lockData.length()
            if (dataLength > 0) {
                var i = 0

                do {
                    // Each element must be a JSONObject with lockUUID and batteryStatus keys.
                    // Otherwise the cast or getString throws inside the task, and the later
                    // elements and the completion are not reached.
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
                    // Mesh info is written only when all four values are present. For example, an
                    // element with linkQuality and linkCost but no radioPower updates only its
                    // battery status.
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

            // Called after every element has been processed, and also when the array is empty.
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
            // The device is removed from NokeDeviceController by MAC before its row is deleted.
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
        // A null mac short-circuits to a null completion without a query.
        postTask(Runnable {
            completion(
                if ((mac != null)) (database
                    ?.persistedNokeDeviceDao())?.deviceByMac(mac) else null
            )
        })
    }

    fun hopDevice(shortMac: String, completion: (PersistedNokeDevice?) -> Unit) {
        postTask(Runnable {
            // The short MAC gets a leading % wildcard, so "AB:CD" becomes "%AB:CD". Under a LIKE
            // match this accepts any stored MAC that ends with it.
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
        // The caller-built SimpleSQLiteQuery is passed on unchanged, and only the resulting
        // LiveData is handed back.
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
        // Unlike devicesWithFilter, this calls the DAO and the completion directly on the caller's
        // thread, without postTask.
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
            // Two-step lookup: the device with this MAC supplies a unitUUID, which is then used to
            // fetch the unit with its devices.
            val possibleDevice =
                (database
                    ?.persistedNokeDeviceDao())?.deviceByMac(mac)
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
        // Runs on the caller's thread without postTask, so the completion runs before this method
        // returns. observeDevicesForUnitId below works the same way.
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

    /** Observe SE Gateways */
    fun observeGateways (searchText: String? = null, completion: (LiveData<List<SEGateway>>?) -> Unit) {
        // A null searchText observes every gateway. Otherwise the text is wrapped as "%text%" for
        // a contains-style search. Both branches run on the caller's thread.
        if (searchText == null) {
            return completion(database?.seGatewayDao()?.observeAll())
        }

        completion(database?.seGatewayDao()?.search("%$searchText%"))
    }

    /** Fetch an SE Gateway by MAC address */
    fun fetchGatewayByMac(mac: String, completion: (SEGateway?) -> Unit) {
        // An empty MAC answers null without a query. Otherwise the answer is the gateway with that
        // MAC, or null.
        postTask { if (mac == "") {
                completion(null)
                return@postTask
            }

            completion(database?.seGatewayDao()?.gatewayByMac(mac))
        }
    }

    /** Observe SE Units */
    fun observeUnitsWithHardwareType(type: HardwareType, completion: (LiveData<List<SEUnitandDevices>>?) -> Unit) {
        // Runs on the caller's thread with no postTask, as do observeUsersExcluding and
        // observeActivityOfTypes below.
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
        // Unlike observeActiveFobs, this goes through postTask, so the completion arrives on the
        // executor thread.
        postTask { completion(database?.persistedNokeDeviceDao()?.observeDevicesWithType(HardwareType.Fob)) }
    }

    fun observeActiveFobs(completion: (LiveData<List<PersistedNokeDevice>>?) -> Unit) {
        // The raw SQL names the devices table, its hwType and connectionState columns, and the
        // enum values as text, so a rename of any of these must be repeated here. It runs on the
        // caller's thread.
        val qs = SimpleSQLiteQuery("SELECT * FROM devices WHERE hwType == 'Fob' AND connectionState != 'Disconnected'")
        completion(database?.persistedNokeDeviceDao()?.observeDevicesWithFilter(qs))
    }

    fun saveSiteImage(siteImage: SiteImage) {
        // The image row is inserted before the ImageDownloadedIntentFilter broadcast, so a
        // receiver that queries on it finds the new image. The shared-preferences flag is set
        // last.
        postTask {
            database?.siteImageDao()?.insert(siteImage)
            val intent = Intent()
            intent.action = "ImageDownloadedIntentFilter"
            context.sendBroadcast(intent)
            SharedPreferencesHelper(context).setHasSavedSiteImage(true)
        }
    }

    fun fetchSiteImage(completion: (SiteImage?) -> Unit) {
        postTask {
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
        postTask { completion(database?.qrLockDao()?.locksCount() ?: 0) }
    }

    fun deleteAllQrLocks(completion: (() -> Unit)? = null) {
        postTask {
            database?.qrLockDao()?.deleteAll()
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
     * Builds a MAC-like string from the decimal characters of forInt. One or two characters fill a
     * single final group: 7 gives 00:00:00:00:07 and 42 gives 00:00:00:00:42. Three or four are
     * split into two groups: 123 gives 00:00:00:00:01:23 and 4567 gives 00:00:00:00:45:67. Five or
     * more characters give an empty string.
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
            // Deletes by the share's UUID alone; no other field of share is read.
            val seShareUUID = share.uuid
            database?.seShareDao()?.deleteShare(seShareUUID)
        }
    }

    fun deleteDemoModeUser(userUUID: String) {
        postTask {
            // Removes the user row first, then the shares the DAO links to that user UUID.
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

    /**
     * Marks the stored unit through its UUID only; the other fields of the passed unit are not
     * written.
     */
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

    fun deleteShare(userUUID: String, unitUUID: String) {
        postTask {
            // This overload deletes by the user and unit UUID pair rather than by a share UUID.
            database?.seShareDao()?.deleteShare(userUUID, unitUUID)
        }
    }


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
        // Zones are inserted, deleteStaleZones queues a prune task, and only then is the
        // completion queued. On the serial executor the completion therefore runs after stale
        // zones are deleted. Blank UUIDs are left out of the keep list. For example, stored [z1,
        // z2] and incoming [z2, z3] deletes z1 before the completion.
        val task = {
            val uuids = zones.map { it.uuid }
            val propUUIDs: List<String> = uuids.filter { it != "" }
            database?.let {
                it.persistedSEZoneDao()?.insertAll(zones)
            }
            deleteStaleZones(propUUIDs)
            postTask { completion() }
        }
        postTask(task)
    }

    fun deleteStaleZones(zoneUUIDs: List<String>) {
        val task = Runnable {
            database?.let { db ->
                db.persistedSEZoneDao()?.let { zoneDao ->
                    val allZoneUUIDs = zoneDao.allZoneUUIDs()
                    // Every stored zone UUID not in zoneUUIDs is deleted, so an empty list deletes
                    // all zones.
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

    fun testZoneReferences() {
        // Writes nothing; it logs, under the SEZONE tag, how many unit UUIDs the unit DAO returns
        // for each zone.
        val task = Runnable {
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
        // Syncs holds. Existing UUIDs not among the incoming non-blank UUIDs are deleted, incoming
        // holds are inserted, and each incoming hold's lock is then touched through triggerUpdate.
        // A null list deletes every stored hold. For example, stored [h1, h2] and incoming [h2,
        // h3] deletes h1 and touches the locks of h1, h2 and h3.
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

    /**
     * Runs inside the caller's task rather than posting, so deletion finishes before saveHolds
     * inserts. Each hold's lock is touched before the row is deleted, while its lockUUID can still
     * be read.
     */
    private fun deleteStaleHolds(holdUUIDs: List<String>) {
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
        // Stamps the current time in milliseconds as lastUpdateTime, first on the device with this
        // UUID and then on the unit it belongs to, and writes each with update. A missing device
        // means nothing is written; a missing unit still leaves the device stamped. It runs on the
        // executor thread from inside the hold tasks.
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
        // The keep list is taken from accessCodes on the caller's thread before posting. Inside
        // the task, codes are inserted first and then every stored code not in the keep list is
        // deleted, so a null list deletes every stored access code.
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

    /**
     * Synchronous, and called only from inside saveAccessCodes' task, after the insert.
     */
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
        // The pattern ends in % only, so under LIKE this is a prefix search: "12" would match
        // "1234" but not "3123".
        val task = {
            val liveData = database?.seAccessCodeDao()?.searchAccessCodes("$searchText%")
            completion(liveData)
        }
        postTask(task)
    }

    fun getInstallToolCounts(completion: (HashMap<String, Int>) -> Unit) {
        // Map keys are unitCount, deviceCount, gatewayCount and keypadCount, each 0 when the
        // database or DAO is absent. Each outer let only guards that the DAO exists, and the inner
        // call fetches the DAO again.
        val task = {
            val unitCount = database?.seUnitDao()?.let {
                database?.seUnitDao()?.getCount()
            } ?: 0
            val deviceCount = database?.persistedNokeDeviceDao()?.let {
                database?.persistedNokeDeviceDao()?.count
            } ?: 0
            val gatewayCount = database?.seGatewayDao()?.let {
                database?.seGatewayDao()?.getCount()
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
        // Loads the device, sets installStep and writes it back. When no device has this UUID
        // nothing is written, but the completion still runs.
        val task = {
            val device = database?.persistedNokeDeviceDao()?.deviceByUUID(uuid)
            database?.persistedNokeDeviceDao()?.let {
                // The step is stored as a number.
                device?.installStep = step
                device?.let { d -> it.update(d) }
            }
            completion()
        }
        postTask(task)
    }

    /**
     * Callback type that receives a list of units together with their devices.
     */
    interface UnitsChangedListener {
        fun unitsChanged(units: List<SEUnitandDevices>)
    }

    fun saveSupportTickets(supportTickets: List<SESupportTicket>?, completion: () -> Unit) {
        // The ids to keep are taken on the caller's thread. A null list skips the insert but still
        // prunes with an empty keep list, which deletes every stored ticket. For example, stored
        // ids [1, 2, 3] and incoming [2, 4] inserts 2 and 4, then deletes 1 and 3.
        val ignore: List<Int> = supportTickets?.map { it.id } ?: listOf()

        postTask {
            if (supportTickets != null) {
                Log.d("SUPPORTTICKETS", "count: ${supportTickets.size}")

                database?.seSupportTicketDao()?.insert(supportTickets)
            }

            deleteStaleSupportTickets(ignore)

            completion()
        }
    }

    fun observeSupportTicket(ticketID: Int, completion: (LiveData<SESupportTicket?>?) -> Unit) {
        postTask {
            completion(database?.seSupportTicketDao()?.observeById(ticketID))
        }
    }

    fun saveSupportTicket(ticket: SESupportTicket, completion: () -> Unit) {
        postTask {
            // Writes a single ticket through the list insert; nothing is pruned.
            database?.seSupportTicketDao()?.insert(listOf(ticket))

            completion()
        }
    }

    /**
     * Runs synchronously inside saveSupportTickets' task. Stored ids minus retainItems are deleted
     * one by one.
     */
    private fun deleteStaleSupportTickets(retainItems: List<Int>) {
        val idsToDelete = database?.seSupportTicketDao()?.allIds()?.minus(retainItems) ?: listOf()

        for (id in idsToDelete) {
            database?.seSupportTicketDao()?.deleteById(id)
        }
    }

    fun observeSupportTickets(completion: (LiveData<List<SESupportTicket>?>?) -> Unit) {
        postTask {
            completion(database?.seSupportTicketDao()?.observeAll())
        }
    }

    fun saveHolidays(holidays: List<SEHoliday>, completion: () -> Unit) {
        postTask {
            // Replaces the whole holiday table with deleteAll followed by insert, so an empty list
            // leaves no holidays stored.
            database?.seHolidayDao()?.deleteAll()

            database?.seHolidayDao()?.insert(holidays)

            completion()
        }
    }

    fun holidaysForToday(completion: (List<SEHoliday>) -> Unit) {
        postTask {
            // The formatter uses the device's default locale and its default time zone. The string
            // passed to holidaysByDate is the Date returned by start() written in this pattern.
            val holidayDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

            val todayStart = Date()
                .start()

            val todayString = holidayDateFormat.format(todayStart)

            completion(
                database?.seHolidayDao()?.holidaysByDate(todayString) ?: listOf(),
            )
        }
    }

    fun addBeacon(beaconDevice: PositionBeacon) {
        postTask {
            database?.positionBeaconDao()?.saveBeacon(beaconDevice)
        }
    }

    fun fetchBeaconByMac(macAddress: String, completion: (PositionBeacon?) -> Unit) {
        postTask {
            completion(
                database?.positionBeaconDao()?.deviceByMac(macAddress)
            )
        }
    }

    // ─── Site Map ─────────────────────────────────────────────────────────────

    fun deleteAllMapData() {
        // Clears both map tables together: the map rows and their SVG layers.
        postTask {
            database?.seSiteMapDao()?.deleteAll()
            database?.seSiteMapSVGDao()?.deleteAll()
        }
    }

    fun insertSiteMaps(maps: List<SESiteMap>) {
        postTask {
            database?.seSiteMapDao()?.insert(maps)
        }
    }

    fun deleteMap(map: SESiteMap, completion: () -> Unit) {
        postTask {
            // Deletes only the SESiteMap row by mapUUID; SVG rows for that map are not removed
            // here.
            database?.seSiteMapDao()?.deleteByUUID(map.mapUUID)
            completion()
        }
    }

    fun fetchMapsForSite(siteUUID: String, completion: (List<SESiteMap>) -> Unit) {
        postTask {
            completion(database?.seSiteMapDao()?.fetchMapsBySite(siteUUID) ?: emptyList())
        }
    }

    fun fetchAllMaps(completion: (List<SESiteMap>) -> Unit) {
        postTask {
            completion(database?.seSiteMapDao()?.fetchAll() ?: emptyList())
        }
    }

    fun insertSVGs(svgs: List<SESiteMapSVG>) {
        postTask {
            database?.seSiteMapSVGDao()?.insert(svgs)
        }
    }

    fun fetchSVGs(mapUUID: String, type: SiteMapLayerType, completion: (List<SESiteMapSVG>) -> Unit) {
        postTask {
            completion(database?.seSiteMapSVGDao()?.fetchSVGs(mapUUID, type) ?: emptyList())
        }
    }

    fun getFillColors(statusType: SiteMapStatusType, completion: (Map<String, String>) -> Unit) {
        postTask {
            // Loads every unit with its devices and maps each unit UUID to its fillColor for the
            // given status type. If two rows share a UUID, the later one wins, as with any
            // associate call.
            val units = database?.seUnitDao()?.fetchAll() ?: emptyList()

            val map = units.associate { unit ->
                unit.unit.uuid to unit.fillColor(
                    statusType,
                    context
                )
            }

            completion(map)
        }
    }

    fun seed1000Locks() {}
}


/**
 * TimerTask used by saveSites. On the Timer's thread it sends the intent through the helper's
 * context and then runs the completion, so the broadcast always comes first.
 */
private class SitesSavedTimerTask(
    private val helper: DatabaseHelper,
    private val intent: Intent,
    private val completion: (() -> Unit)?
) : TimerTask() {
    override fun run() {
        helper.context.sendBroadcast(intent)
        completion?.invoke()
    }
}


