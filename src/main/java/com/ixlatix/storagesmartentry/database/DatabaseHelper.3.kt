package com.ixlatix.storagesmartentry.database

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.daos.ActivityLogDao
import com.ixlatix.storagesmartentry.database.daos.SEGatewayDao
import com.ixlatix.storagesmartentry.database.daos.SEShareDao
import com.ixlatix.storagesmartentry.database.daos.SESiteDao
import com.ixlatix.storagesmartentry.database.daos.SEUnitDao
import com.ixlatix.storagesmartentry.database.daos.SEUserDao
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.toDateTimeString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

/**
 * Every operation runs inside postTask, and completions are called from within that task. When
 * database is null, reads report empty, null or 0, and writes do nothing.
 */
public class DatabaseHelper(val context: Context) {

    companion object {
        private val TAG = DatabaseHelper::class.java.simpleName
    }

    private var database: AppDatabase? = null

    fun fetchUsers(completion: (List<SEUser>) -> Unit) {
        postTask {
            val users = this.database?.seUserDao()?.fetchAll() ?: emptyList()
            completion(users)
        }
    }

    fun saveEmployees(users: List<SEUser>, deleteStale: Boolean, completion: () -> Unit) {
        postTask {
            this.database?.seUserDao()?.insert(users)

            if (deleteStale) {
                // Blank uuids are dropped and the signed-in user's uuid is added, so the current
                // user is never deleted as an orphan.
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
            // Completion runs only after both the insert and any orphan deletions.
            completion()
        }
    }

    fun saveSharedUsers(users: List<SEUser>?, deleteStale: Boolean) {
        // A null list skips both the stale delete and the insert.
        users?.let { sharedUsers ->
            postTask {
                // Keep the signed-in user
                var allTheseUUIDs = sharedUsers.map { it.uuid }.toMutableList()
                val sharedPreferencesHelper = SharedPreferencesHelper(context)
                allTheseUUIDs.add(sharedPreferencesHelper.userUUID)

                // Stale users are deleted before the insert, so the incoming users are written
                // back afterwards. Unlike saveEmployees, blank uuids are not filtered out here.
                if (deleteStale) {
                    Log.d(TAG, "DELETE STALE USERS: $allTheseUUIDs")
                    database?.seUserDao()?.deleteStaleUsers(allTheseUUIDs)
                }
                database?.seUserDao()?.insert(sharedUsers)
            }
        }
    }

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
                this.database?.seGatewayDao()?.insert(gateways)
                // Each gateway is asked about its image URL only after the batch insert has been
                // issued.
                for (gateway in gateways) {
                    ApiClient(context).checkForImageUrl(gateway.uuid)
                }
            }
        }
    }

    fun gatewayDiagExpiration(completion: (String?) -> Unit) {
        postTask {
            // Just get the first Gateway
            this.database?.seGatewayDao()?.getAll()?.firstOrNull()?.let { gateway ->
                val dateFormatHelper = DateFormatHelper()
                val date = dateFormatHelper.date(gateway.diagExpiration)
                // Only the first gateway's diagExpiration is used. Completion gets null when no
                // gateway exists or date() returns null.
                completion(date?.toDateTimeString())
                // Returning here stops the trailing completion(null) from running, so completion
                // is called exactly once.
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
        postTask {
            val units = this.database?.seUnitDao()
                ?.unitsFor(RentalState.Overlock)
                ?: emptyList()

            // True when at least one unit is in the Overlock state.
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
            // Reports 0 when the database or DAO is unavailable.
            val unitCount = this.database?.seUnitDao()?.unitsFor(forRentalState)?.size ?: 0
            completion(unitCount)
        }
    }

    fun chartData(completion: (HashMap<String, Int>) -> Unit) {
        postTask {
            // Build the chart entries and return them through completion
            val chartData = HashMap<String, Int>()

                // Get units for tenant
            val unitDao = this.database?.seUnitDao()
            val staticText = context.resources.getString(R.string.MAINNACHARTLEGENDTENANTUNITS)
            val units = unitDao?.unitsFor()

            // The total starts from the tenant's own units and each rental-state count is added to
            // it, so the percentages are shares of the tenant and state units together.
            var total = units?.count()
            // The tenant legend entry is keyed by the localized string and holds the raw count,
            // not a percent.
            chartData[staticText] = total ?: 0

            // Get units for each rental state

            val published = unitDao?.unitsFor(RentalState.Published)
            total = total?.plus(published?.count() ?: 0)
            val unrented = unitDao?.unitsFor(RentalState.Unrented)
            total = total?.plus(unrented?.count() ?: 0)
            val hold = unitDao?.unitsFor(RentalState.Hold)
            total = total?.plus(hold?.count() ?: 0)
            val overlock = unitDao?.unitsFor(RentalState.Overlock)
            total = total?.plus(overlock?.count() ?: 0)
            val delinquent = unitDao?.unitsFor(RentalState.Delinquent)
            total = total?.plus(delinquent?.count() ?: 0)
            val locked = unitDao?.unitsFor(RentalState.Locked)
            total = total?.plus(locked?.count() ?: 0)

            val unitCollection = arrayOf(published, unrented, hold, overlock, delinquent, locked)

            for (unitGroup in unitCollection) {
                unitGroup?.first()?.let { firstUnit ->
                    // add in map
                    val percent = (unitGroup.count().toFloat() / total?.toFloat()!! * 100).toInt()
                    val strPercent = "$percent%"
                    chartData[strPercent] = percent
                }
            }

            /* For purposes of tenant ui, they do not have demo units or activity logs */
            completion(chartData)
        }
    }
}
