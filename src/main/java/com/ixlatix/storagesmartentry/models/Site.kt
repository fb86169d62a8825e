/*
 * Holds a site's identity and position, read from the JSON keys installerMode, latitude,
 * longitude, siteName and siteUUID. The string parse builds a JSONObject and hands it to the
 * object parse. Both print the stack trace and return null when the JSON is malformed, a key is
 * missing or a value has the wrong type. distanceFromLocation then measures from the site to a
 * device location, in whole metres, against a limit.
 */
package com.ixlatix.storagesmartentry.models

import android.location.Location
import org.json.JSONException
import org.json.JSONObject

data class Site(
    val installerMode: Boolean,
    val latitude: Double,
    val longitude: Double,
    val name: String,
    val uuid: String
) {
    companion object {
        fun parse(jsonObject: JSONObject): Site? {
            try {
                return Site(
                    installerMode = jsonObject.getBoolean("installerMode"),
                    latitude = jsonObject.getDouble("latitude"),
                    longitude = jsonObject.getDouble("longitude"),
                    name = jsonObject.getString("siteName"),
                    uuid = jsonObject.getString("siteUUID")
                )
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
            return null
        }

        /**
         * A malformed string throws in the JSONObject constructor and is caught here. A missing or
         * mistyped key is caught inside the other overload.
         */
        fun parse(content: String): Site? {
            try {
                return parse(JSONObject(content))
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
            return null
        }
    }

    /**
     * Returns null for three cases: a site with no position, a site beyond maxDistance, and any
     * exception. Callers cannot tell these apart.
     */
    fun distanceFromLocation(location: Location, maxDistance: Int): Int? {
        try {
            // Coordinates of exactly 0,0 are taken as no position, so such a site is never
            // reported as near.
            if (longitude == 0.0 && latitude == 0.0) return null
            val distances = FloatArray(1)
            Location.distanceBetween(
                latitude, longitude,
                location.latitude, location.longitude, distances
            )
            // distanceBetween writes metres into element 0, and toInt truncates. A distance of
            // 150.9 becomes 150, which still passes a maxDistance of 150.
            val distanceInt = distances.first().toInt()
            if (distanceInt <= maxDistance) {
                return distanceInt
            }
        } catch (exception: Exception) {
            // nothing to do
        }

        return null
    }
}
