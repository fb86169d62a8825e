/*
 * Models a gateway as a Room row in the gateways table, parsed from a server response and passed
 * between Android components as a Parcelable. Deserializer.deserializeArray unwraps the
 * data.gateways array and passes each element to parse. parse requires most fields and returns
 * null when any required key is missing or cannot be converted. The parcel format writes strings
 * and a 0/1 online flag directly and puts a presence flag before each nullable count, so
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONException
import org.json.JSONObject

/**
 * uuid is the primary key. name, mac, serial and comment are non-null strings that default to
 * empty. The counts and uptimes default to 0 but may be null, and imageUrl and diagExpiration may
 * also be null.
 */
@Entity(tableName = SEGateway.TABLE_NAME)
class SEGateway(

        /** Gateway uuid */
        @PrimaryKey
        var uuid:String = "",
        /** Gateway Name */
        var name:String = "",
        /** Gateway Mac address */
        var mac:String = "",
        /** Gateway Serial number */
        var serial:String = "",
        var online:Boolean = false,
        /** Gateway Comment */
        var comment:String = "",
        /** Total assigned locks */
        var totalLocks:Int? = 0,
        /** Online Locks */
        var onlineLocks:Int? = 0,
        /** Offline Locks */
        var offlineLocks:Int? = 0,
        /** 24 hour uptime */
        var dayUptime:Int? = 0,
        /** Month uptime */
        var monthUptime:Int? = 0,
        /** Url to the gateway image */
        var imageUrl:String? = "",
        /** Date string. Diag expiration date */
        var diagExpiration:String?) : Parcelable  {


    class Deserializer : ResponseDeserializable<SEGateway> {

        /**
         * Expects content to be a JSON object whose data.gateways holds an array of gateway
         * objects. Elements for which parse returns null are skipped. A missing path, a non-object
         * element or any other exception logs the error and returns null for the whole list.
         */
        fun deserializeArray(content: String): List<SEGateway>? {
            try {
                val gateways = ArrayList<SEGateway>()
                var gateway: SEGateway?

                Log.d(TAG, "Parsing gateways: $content")


                val jsonArray = JSONObject(content).getJSONObject("data").getJSONArray("gateways")
                for (i in 0 until jsonArray.length()) {
                    val gateDict = jsonArray.get(i) as JSONObject
                    gateway = SEGateway.parse(gateDict)
                    gateway?.let {
                        gateways.add(it)
                    }
                }


                Log.d(TAG, "TOTAL GATEWAYS: ${gateways.size}")
                return gateways
            } catch (exception: Exception) {
                Log.d(ActivityLog.TAG, "Error parsing json")
                Log.e(ActivityLog.TAG, "Exception", exception)
            }
            return null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        parcel.writeString(name)
        parcel.writeString(mac)
        parcel.writeString(serial)
        // online is stored as 1 or 0, and CREATOR reads any non-zero value back as true.
        parcel.writeInt(if (online) 1 else 0)
        parcel.writeString(comment)
        // Each nullable Int is written as a presence flag, followed by the value only when one is
        // present: 5 becomes 1 then 5, and null becomes a lone 0.
        if (totalLocks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(totalLocks!!)
        }
        if (onlineLocks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(onlineLocks!!)
        }
        if (offlineLocks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(offlineLocks!!)
        }
        if (dayUptime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dayUptime!!)
        }
        if (monthUptime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(monthUptime!!)
        }
        parcel.writeString(imageUrl)
        parcel.writeString(diagExpiration)
    }

    companion object {
        /** database table name */
        const val TABLE_NAME = "gateways"
        /** tag */
        val TAG: String = JsonLoader::class.java.simpleName
        /**
         * getString, getBoolean and getInt throw JSONException for missing or unconvertible keys,
         * which is caught and yields null. That makes uuid, mac, online, serial, comment, locks,
         * onlineLocks, offlineLocks, dayUptime and monthUptime required. gatewayName falls back to
         * empty, and imageURL and diagExpiration may be absent.
         */
        fun parse(jsonObject: JSONObject): SEGateway? {
            try {
                val uuid:String? = jsonObject.getString("uuid")
                val name:String? = getOptionalString(jsonObject,"gatewayName") ?: ""
                val mac:String? = jsonObject.getString("mac")
                val online :Boolean? = jsonObject.getBoolean("online")
                val serial:String? = jsonObject.getString("serial")
                /** Comment */
                val comment :String? = jsonObject.getString("comment")
                /** total locks assigned */
                val totalLocks :Int? = jsonObject.getInt("locks")
                /** online locks assigned */
                val onlineLocks :Int? = jsonObject.getInt("onlineLocks")
                /** offline locks assigned */
                val offlineLocks :Int? = jsonObject.getInt("offlineLocks")
                /** image url */
                val imageUrl :String? = getOptionalString(jsonObject,"imageURL")
                /** Day uptime */
                val dayUptime :Int? = jsonObject.getInt("dayUptime")
                /** Month uptime */
                val monthUptime :Int? = jsonObject.getInt("monthUptime")
                /** diag expiration date */
                val diagExpiration :String? = getOptionalString(jsonObject,"diagExpiration")

                // The toString calls turn the nullable locals into the constructor's non-null
                // strings; the JSON key locks maps to totalLocks.
                return SEGateway(uuid.toString(), name.toString(),
                        mac.toString(),serial.toString(),online!!,comment.toString(),
                        totalLocks, onlineLocks, offlineLocks,
                        dayUptime, monthUptime, imageUrl, diagExpiration)
            } catch (jsonSyntaxException: JsonSyntaxException) {
                jsonSyntaxException.printStackTrace()
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
            }

            return null
        }

        private fun parse(content: String): SEGateway? {

            try {
                val json = JSONObject(content)
                return parse(json)

            } catch (jsonSyntaxException: JsonSyntaxException) {
                jsonSyntaxException.printStackTrace()
            }

            return null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SEGateway> = object : Parcelable.Creator<SEGateway> {
            // Kotlin evaluates arguments left to right, so the reads follow writeToParcel's order.
            // For each count, the first readInt is the presence flag, and the second, made only
            // when that flag is non-zero, is the value.
            override fun createFromParcel(parcel: Parcel): SEGateway {
                return SEGateway(parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<SEGateway?> {
                return arrayOfNulls(size)
            }
        }
    }
}
