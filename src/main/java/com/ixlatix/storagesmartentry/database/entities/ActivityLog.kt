/*
 * Defines the Room row for one activity-log entry and a parser that turns a server JSON response
 * into a list of such rows. The parser walks data.activity and fills each ActivityLog from the
 * entry and its nested event object, deriving the type and the shared flag from those fields.
 * Optional sub-objects (accessCode, for, by, lock, unit) leave the defaults when absent. Required
 * keys throw when missing, and any throw makes the whole call return null rather than a partial
 * list.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.viewmodels.ActivityLogViewModel
import java.util.ArrayList
import org.json.JSONObject

@Entity(tableName = ActivityLog.TABLE_NAME)
class ActivityLog (
    @PrimaryKey
    var uuid: String = "",
    var activityType: ActivityType = ActivityType.Unknown,
    var createdAt: String = "",
    var deviceUUID: String = "",
    var unitUUID: String = "",
    var deviceName: String = "",
    var unitName: String = "",
    var forUserName: String = "",
    var forUserUUID: String = "",
    var byUserName: String = "",
    var byUserUUID: String = "",
    var isShared: Boolean = false,
    var level: String = "",
    var siteUUID: String = "",
    var version: String = "",
    var accessCode: String = "",
    var isSupport: Boolean = false
) {

    companion object {
        val TAG: String = ActivityLog::class.java.simpleName
        const val TABLE_NAME = "logs"
    }

    class Deserializer : ResponseDeserializable<ActivityLog> {

        /**
         * Expects a root object whose data.activity is an array of objects. Each element needs id,
         * createdAt and an event with subtype, level, siteId and version, or parsing stops. An
         * empty array gives an empty list, not null.
         */
        fun deserializeArray(content: String): List<ActivityLog>? {
            return try {
                Log.d(TAG, content)

                val activityLogList = ArrayList<ActivityLog>()

                val jsonObject = JSONObject(content)
                val arrayLogs = jsonObject.getJSONObject("data").getJSONArray("activity")
                val count = arrayLogs.length()
                for (i in 0 until count) {
                    val logObj = arrayLogs[i] as JSONObject
                    val activityLog = ActivityLog()
                    activityLog.uuid = logObj.getString("id")

                    val eventObj = logObj.getJSONObject("event")
                    if (eventObj.has("accessCode")) {
                        activityLog.accessCode = eventObj.getString("accessCode")
                    }
                    // Inside for and by, userId, firstName and lastName are required, so one
                    // missing key aborts the whole parse.
                    if (eventObj.has("for")) {
                        val forObj = eventObj.getJSONObject("for")
                        activityLog.forUserName = getUsername(forObj)
                        activityLog.forUserUUID = forObj.getString("userId")
                    }
                    if (eventObj.has("by")) {
                        val byObj = eventObj.getJSONObject("by")
                        activityLog.byUserName = getUsername(byObj)
                        activityLog.byUserUUID = byObj.getString("userId")
                        // see if support user
                        activityLog.isSupport = byObj.getOptionalBoolean("isSupportUser") ?: false
                    }
                    // For lock and unit only the name is optional; a missing id still throws.
                    if (eventObj.has("lock")) {
                        val lockObj = eventObj.getJSONObject("lock")
                        activityLog.deviceName = lockObj.getOptionalString("name") ?: ""
                        activityLog.deviceUUID = lockObj.getString("id")
                    }
                    if (eventObj.has("unit")) {
                        val unitObj = eventObj.getJSONObject("unit")
                        activityLog.unitName = unitObj.getOptionalString("name") ?: ""
                        activityLog.unitUUID = unitObj.getString("id")
                    }

                    activityLog.createdAt = logObj.getString("createdAt")
                    activityLog.activityType = ActivityLogViewModel.activityType(eventObj.getString("subtype"))
                    activityLog.level = eventObj.getString("level")
                    activityLog.siteUUID = eventObj.getString("siteId")
                    activityLog.version = eventObj.getString("version")
                    // Shared means the entry was made for someone other than its actor. For "u1"
                    // by "u2" gives true and equal ids give false. An entry with no for object
                    // keeps forUserUUID empty and gives false even when by is set.
                    activityLog.isShared = activityLog.forUserUUID != activityLog.byUserUUID && activityLog.forUserUUID != ""

                    activityLogList.add(activityLog)
                }
                activityLogList
            } catch (e: Exception) {
                Log.d(TAG, "Error parsing json")
                Log.e(TAG, "Exception", e)
                null
            }

        }

        /**
         * Joins first and last name with one space, leaving out the space when the last name is
         * empty: Ann and Lee give "Ann Lee", while Ann and "" give "Ann". Both keys must exist, or
         * getString throws.
         */
        private fun getUsername(userData: JSONObject): String {
            var name = userData.getString("firstName")
            val last = userData.getString("lastName")

            if (last != "") {
                name += " $last"
            }

            return name
        }
    }
}
