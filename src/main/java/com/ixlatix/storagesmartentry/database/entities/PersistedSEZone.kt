/*
 * Maps a zone, a uuid plus a display name, to a Room table and lets it pass between Android
 * components as a Parcelable. The nested Deserializer builds zones from JSON text: one object
 * through deserialize, or a list under data.zones through deserializeArray, with every object
 * going through the same parse step.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = PersistedSEZone.TABLE_NAME)
class PersistedSEZone constructor(
        @PrimaryKey
        var uuid: String = "",
        var name: String = "") : Parcelable {

    companion object {

        const val TABLE_NAME = "zones"

        /**
         * Reads uuid, then name, in the order writeToParcel writes them, so changing either side
         * alone swaps the two values.
         */
        @JvmField val CREATOR: Parcelable.Creator<PersistedSEZone> = object : Parcelable.Creator<PersistedSEZone> {
            override fun createFromParcel(source: Parcel): PersistedSEZone {

                return PersistedSEZone(source.readString(), source.readString())
            }

            override fun newArray(size: Int): Array<PersistedSEZone?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid)
        dest.writeString(name)
    }

    class Deserializer : ResponseDeserializable<PersistedSEZone> {

        @Throws(JSONException::class)
        private fun parse(jsonObject: JSONObject): PersistedSEZone? {
            val request: PersistedSEZone?

            try {
                // The "uuid" key is required, so if it is missing a JSONException reaches the
                // caller; a null from getOptionalString for "Name" becomes an empty name.
                request = PersistedSEZone(
                        jsonObject.getString("uuid"),
                        jsonObject.getOptionalString("Name") ?: "")

            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                return null
            }

            return request
        }

        @Throws(JSONException::class)
        private fun parse(content: String): PersistedSEZone? {
            val request: PersistedSEZone?

            try {
                request = parse(JSONObject(content))

            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                return null
            }

            return request
        }

        @Throws(JSONException::class)
        override fun deserialize(content: String): PersistedSEZone? {
            return parse(content)
        }

        fun deserializeArray(content: String): Array<PersistedSEZone>? {
            val requests: Array<PersistedSEZone>?

            try {
                val items = ArrayList<PersistedSEZone>()
                // Expects the shape {"data": {"zones": [...]}}; if any level is missing, the
                // method throws, and the catch below turns that into a null result.
                val json = JSONObject(content)
                val data = json.getJSONObject("data")
                val zones = data.getJSONArray("zones")

                val zoneCount = zones.length()

                // The do-while runs its body before testing, so this check keeps an empty array
                // from reading index 0; with two zones, x takes 0 and 1 and the loop stops at 2.
                if (zoneCount > 0) {
                    var x = 0

                    do {
                        val zoneObject = zones.get(x++) as JSONObject
                        val zone = parse(zoneObject)
                        zone?.let {
                            items.add(it)
                        }

                    } while (x < zoneCount)
                }

                requests = items.toTypedArray()

            } catch (e: Exception) {
                // Any failure, including an element that is not an object, discards zones already
                // parsed and returns null, while an empty list returns an empty array.
                Log.e("SEZONE", "Exception", e)
                return null
            }

            return requests
        }
    }
}
