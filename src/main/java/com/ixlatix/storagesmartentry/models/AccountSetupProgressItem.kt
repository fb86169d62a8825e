/*
 * Builds the list of account setup steps by merging the steps reported by the server with the
 * locally required steps, then marks incomplete steps as done based on local state.
 * parseArrayWithValuesSet reads the notification setting and the setup requirements first. It then
 * fetches maps and shares from the database in nested callbacks and turns each JSON object into an
 * item through parse. For each required step the server did not report, it appends a fresh
 * incomplete item through fromSetupItem. Finally it checks local evidence and hands the list to
 * the completion callback.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import org.json.JSONArray
import org.json.JSONObject

class AccountSetupProgressItem(
    val uuid: String? = null,
    val name: String,
    var complete: Boolean
) {
    /**
     * Looks the step up by its raw name. The result is nullable, and a null result falls into the
     * else branch of the completion check, leaving the item unchanged.
     */
    fun setupItem(): UserAccountSetup? {
        return UserAccountSetup.fromRawValue(name)
    }

    companion object {
        fun parseArrayWithValuesSet(context: Context, jsonArray: JSONArray, completion: (List<AccountSetupProgressItem>) -> Unit) {
            val setupRequirements = UserAccountSetup.setupRequirements(context)
            val myNotificationManager = NotificationManagerCompat.from(context)

            val areNotificationsEnabled = myNotificationManager.areNotificationsEnabled()

            val helper = DatabaseHelper(context)

            // The shares fetch starts only inside the maps callback, and completion is called only
            // from the inner callback, so the caller receives the list only after both fetches
            // have delivered.
            helper.fetchAllMaps { fetchedMaps ->
                helper.fetchAllShares { fetchedShares ->
                    val numMapsInDB = fetchedMaps.size
                    val numSharesInDB = fetchedShares.size
                    val myAccountSetups = mutableListOf<AccountSetupProgressItem>()

                    (0 until jsonArray.length()).forEach { x ->
                        val item: JSONObject = jsonArray.getJSONObject(x)
                        // Objects missing any of uuid, name or complete come back null and are
                        // dropped.
                        val progressItem = parse(item)

                        if (progressItem != null) {
                            myAccountSetups.add(progressItem)
                        }
                    }

                    // Add any required setup items the server did not report
                    setupRequirements.forEach {
                        // The name list is rebuilt for each requirement, so a step appended
                        // earlier in this loop is seen. A requirement listed twice is therefore
                        // added only once.
                        val rawValues = myAccountSetups.map { setup -> setup.name }

                        if (!rawValues.contains(it.rawValue)) {
                            myAccountSetups.add(fromSetupItem(it))
                        }
                    }

                    // Only incomplete items are re-evaluated, so a step the server already reports
                    // as complete stays complete. For example, an incomplete DownloadMap item with
                    // 2 maps in the database becomes true, while with 0 maps it stays false.
                    for (item in myAccountSetups) {
                        if (!item.complete) {
                            when (item.setupItem()) {
                                UserAccountSetup.SetupNotifications -> item.complete = areNotificationsEnabled
                                UserAccountSetup.DownloadMap -> item.complete = numMapsInDB > 0
                                UserAccountSetup.SharedUnit -> item.complete = numSharesInDB > 0
                                UserAccountSetup.EnabledOneStep -> item.complete = SharedPreferencesHelper(context).getOneTouchEnabled()
                                else -> {}
                            }
                        }
                    }
                    completion(myAccountSetups)
                }
            }
        }

        fun parse(data: JSONObject): AccountSetupProgressItem? {
            // All three keys must be present. A present key with an unconvertible value, such as a
            // non-boolean complete, makes the org.json getters throw rather than return null.
            return if (data.has("uuid") && data.has("name") && data.has("complete")) {
                val uuid = data.getString("uuid")
                val name = data.getString("name")
                val complete = data.getBoolean("complete")

                AccountSetupProgressItem(uuid, name, complete)
            } else {
                null
            }
        }

        fun fromSetupItem(setupItem: UserAccountSetup): AccountSetupProgressItem {
            // A locally created step has no server uuid and always starts out incomplete.
            return AccountSetupProgressItem(null, setupItem.rawValue, false)
        }
    }
}
