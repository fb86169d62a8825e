/*
 * Models a zone with an optional uuid and name, filled by Gson from the JSON keys "uuid" and
 * "Name". Deserializer turns a response body holding one zone into an SEZone for Fuel, and
 * deserializeArray reads the list nested under data.zones. It maps each element through the same
 * Gson mapping, in array order.
 */
package com.ixlatix.storagesmartentry.models

import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import org.json.JSONObject

data class SEZone(
    @SerializedName("uuid")
    val uuid: String?,
    @SerializedName("Name")
    var name: String?,
) {
    companion object {
        val TAG: String = JsonLoader::class.java.simpleName
    }

    class Deserializer : ResponseDeserializable<SEZone> {
        override fun deserialize(content: String): SEZone {
            return Gson().fromJson(content, SEZone::class.java)
        }

        /**
         * Any failure returns null rather than a partial array. That covers bad JSON, a missing
         * "data" or "zones" key, or an element that is not an object, and each case is logged. An
         * empty zones array yields an empty array, not null.
         */
        fun deserializeArray(content: String): Array<SEZone>? {
            return try {
                var array = ArrayList<SEZone>()
                val rootObj = JSONObject(content)
                val dataObj = rootObj.getJSONObject("data")
                val jsonArray = dataObj.getJSONArray("zones")
                for (i in 0 until jsonArray.length()){
                    val jsonObj = jsonArray.get(i) as JSONObject
                    // Each element is turned back into a string so Gson can map it. Keys absent
                    // from the element leave the matching property null.
                    val zone = Gson().fromJson(jsonObj.toString(), SEZone::class.java)
                    array.add(zone)
                }
                Log.d("TAG", "ZONES: ${array.size}")
                array.toTypedArray()
            } catch (exception: Exception) {
                Log.e(TAG, "Exception", exception)
                null
            }
        }
    }
}
