package com.ixlatix.storagesmartentry.database

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

/**
 * Wraps each DAO operation in postTask, and results come back through completion callbacks run
 * inside that task.
 */
class DatabaseHelper(val context: Context) {
    private var database: AppDatabase? = null

    /***** Private Helpers *****/

    private fun deleteOutdatedFobs(fobUUIDs: List<String>) {
        postTask(Runnable {
            // Deletes one at a time every fob that outdatedFobs returns for the given UUIDs.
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
        // A null list returns before any task is posted.
        if(tenants == null) return

        postTask(Runnable {
            for (tenant in tenants) {
                database?.seUserDao()?.insert(tenant)
            }
        })
    }

    fun loadDevices() {
        postTask(Runnable {
            val items: List<PersistedNokeDevice>? = database?.persistedNokeDeviceDao()?.getAll()
            if(items != null) {
                for(item in items) {
                    // Each stored device is handed to the NokeDeviceController singleton.
                    NokeDeviceController.getInstance(context).addDevice(item)
                }
            }
        })

    }

    fun clearData() {
        postTask(Runnable {
            database?.clearAllTables()
        })
    }

    /**
     * Site rows are left in place, and only the signed-in user's SEUser row survives.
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

    fun updateSiteHours(siteData: JSONObject) {
        postTask(Runnable {
            val site = SESite.parse(siteData)
            if (site != null) {
                database?.seSiteDao()?.upsert(site)
            }
        })
    }

    fun saveSites(sites: Array<SESite>?, completion: (() -> Unit)? = null) {
        // A null array returns at once, so neither the broadcast nor completion ever fires.
        if (sites == null) return

        postTask(Runnable {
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
            // Timer.
            timer.schedule(SitesSavedTimerTask(this, broadcastReceiverIntent, completion), 2000)
        });
    }

    fun searchSites(searchText: String,completion: (sites: List<SESite>?) -> Unit) {

        postTask(Runnable {
            val sites: List<SESite>? = database?.seSiteDao()?.searchAll(term = searchText)
            completion(sites)
        });
    }

    fun fetchAllSites(completion: (sites: List<SESite>) -> Unit) {

        postTask(Runnable {
            val sites: MutableList<SESite>? = database?.seSiteDao()?.fetchAll()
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

        // Stored shares whose uuid is not in the array are deleted before the given shares are
        // inserted, so the table mirrors the array.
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

            // Sorts ascending by parsed endDate, so this returns the share with the earliest end
            // date, or null when there are none.
            completion(shares.sortedBy { DateFormatHelper().date(it.endDate) }.firstOrNull())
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
            // Unlike observeSharesWithUser, completion is skipped entirely when the DAO yields no
            // LiveData.
            database?.seShareDao()?.observeSharesForUnit(unitUUID)?.also { completion(it) }
        });
    }

}

/**
 * Sends the sites-saved broadcast through the helper's context, then runs the optional completion.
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
