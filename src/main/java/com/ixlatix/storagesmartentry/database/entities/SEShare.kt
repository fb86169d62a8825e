/*
 * Builds share rows from a response that holds data.shares. Each entry's nested recipient and unit
 * objects are flattened into the uuid and id fields stored in the Room table.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONObject

@Entity(tableName = SEShare.TABLE_NAME)
class SEShare(
        @PrimaryKey
        var uuid: String = "",
        var recipientUUID : String = "",
        var recipientId: Int = 0,
        var unitUUID : String = "",
        var unitId: Int = 0,
        var demoMode: Boolean = false,
        var endDate: String? = null
) {
    companion object {
        const val TABLE_NAME = "shares"

        val TAG: String = JsonLoader::class.java.simpleName
    }

    class Deserializer : ResponseDeserializable<SEShare> {
        /**
         * A missing required key or a wrong type in any entry stops the loop and returns null for
         * the whole response, so one bad share discards them all. Only endDate may be absent.
         */
        fun deserializeArray(content: String) : Array<SEShare>? {
            return try {
                val shares = ArrayList<SEShare>()

                val dataObj = JSONObject(content).getJSONObject("data")
                val sharesArray = dataObj.getJSONArray("shares")

                // Logs the entry count, and then each raw share object, at debug level under the
                // SHARES tag.
                Log.d("SHARES", "SHARES ARRAY: " + sharesArray.length())

                for (i in 0 until sharesArray.length()) {
                    // Each share starts from the constructor defaults, so demoMode stays false
                    // because no JSON field sets it.
                    val share = SEShare()
                    val shareObj = sharesArray.get(i) as JSONObject
                    Log.d("SHARES", "SHARE OBJECT: " + shareObj)
                    share.uuid = shareObj.getString("uuid")
                    val recipientObj = shareObj.getJSONObject("recipient")
                    share.recipientUUID = recipientObj.getString("uuid")
                    share.recipientId = recipientObj.getInt("id")
                    val unitObj = shareObj.getJSONObject("unit")
                    share.unitUUID = unitObj.getString("uuid")
                    share.unitId = unitObj.getInt("id")
                    share.endDate = shareObj.getOptionalString("endDate")
                    shares.add(share)
                }

                shares.toTypedArray()
            } catch (exception : Exception) {
                Log.e(TAG, "Exception", exception)
                null
            }
        }
    }
}
