package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.location.Location
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalDouble
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.models.SiteHours
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = SESite.TABLE_NAME)
class SESite(

        // UUID OF SITE
        @PrimaryKey
        var uuid: String,
        // CITY
        var city: String,
        // CLOSE TIME
        var closeTime: String,
        // COMPANY UUID
        var companyUUID: String,
        // COUNTRY
        var country: String,

        // LAST SYNC DATE FOR SITE
        var lastSyncDate: String?,

        // LATITUDE OF SITE
        var latitude: Double,
        // LONGITUDE OF SITE
        var longitude: Double,

        // MAIN URL OF SITE
        var mainUrl: String,

        // MOVE OUT FEATURE
        var moveOutFeatureEnabled: Boolean = true,

        // INSTALLER ACCOUNTS
        var installerAccountsEnabled: Boolean = false,

        // SITE NAME
        var name: String,
        // OPEN TIME
        var openTime: String,
        // PAYMENT URL FOR SITE
        var paymentUrl: String,
        // PHONE NUMBER FOR SITE
        var phone: String,
        // POSTAL CODE FOR SITE
        var postalCode: String,
        // PMS
        var pms: String,
        // STATE OF SITE
        var state: String,
        // STREET ADDRESS OF SITE
        var streetAddress: String,
        // SUITE OF SITE
        var suite: String,
        // SYNC ID OF SITE
        var syncId: String,
        // SITE HOURS
        var siteHours: List<SiteHours> = listOf(),

        // TIME ZONE OF SITE
        var timeZone: String,
        // URL OF SITE EULA
        var eulaUrl: String? = null,

        // WHETHER SITE HAS NOTIFICATIONS ENABLED
        @SerializedName("notifications_on")
        var notificationsEnabledString: String,

        // ACTUAL LATITUDE OF SITE
        var actualLatitude: Double? = null,
        // ACTUAL LONGITUDE OF SITE
        var actualLongitude: Double? = null,
        // ACTUAL RADIUS OF SITE
        var actualRadius: Double? = null,

        var allowManagerShares: Boolean = false,

        // SSID ON WIFI NETWORK ATTACHED TO SITE
        var networkSSID: String? = null,

        // PASSPHRASE ON WIFI NETWORK ATTACHED TO SITE
        var networkPassphrase: String? = null


) {

    /**
     * Helper Function for Site with 'notificationsEnabledString' as a String Variable
     *
     *
     * This Stores whether the site has notifications enabled as a String
     *
     */

    //<editor-fold desc="HELPER FUNCTIONS AND VARIABLES">
    var notificationsOn: Boolean
        get() = notificationsEnabledString == "true"
        set(value) {
            // Storing "true" or "false" lets the getter read back the same value.
            notificationsEnabledString = value.toString()
        }

    /** Property form of fullAddress(). */
    val address: String
        get() = fullAddress()

    /**
     * Helper Function to Get Full Address for Site
     *
     *
     * This builds a Site Address String of the info from the site, but only adds items to
     *
     * the string if they are not empty
     *
     */
    fun fullAddress(): String {
        // The street address is always included, even when empty, so the result can begin with ",
        // ".
        var address = this@SESite.streetAddress.toString()
        // Suite alone also treats "none" and a single space as empty. For example, "12 Main St",
        // "B", "Austin", "TX", "78701" gives "12 Main St, B, Austin, TX 78701".
        if (this.suite != "" && this.suite != "none" && this.suite != " ") {
            address += ", " + this.suite
        }
        if (this.city != "") {
            address += ", " + this.city
        }
        if (this.state != "") {
            address += ", " + this.state
        }
        if (this.postalCode != "") {
            // The postal code is joined with a space, not a comma.
            address += " " + this.postalCode
        }
        return address
    }

    /**
     * Finds the distance of the user from the location based on their latitude and
     * longitude values
     * @param location
     * @param maxDistance
     * @return the distance in meters, or null if the site has no coordinates or is farther than maxDistance
     */
    fun distanceFromLocation(location: Location, maxDistance: Int): Int? {
        var distance: Int?
        try {
            // A site at exactly 0.0, 0.0 counts as having no coordinates. parse stores 0.0 for any
            // latitude or longitude that isn't numeric, so a site with both unreadable is never
            // given a distance.
            if (this@SESite.longitude == 0.0 && this@SESite.latitude == 0.0) {
                return null
            }
            val results = FloatArray(1)
            Location.distanceBetween(
                    this@SESite.latitude,
                    this@SESite.longitude, location.latitude,
                    location.longitude, results
            )
            // distanceBetween writes the distance in meters into results[0]. toInt truncates it,
            // so 152.9 m becomes 152.
            distance = results.first().toInt()
            // A distance equal to maxDistance is kept. Only strictly greater values become null.
            if (distance > maxDistance) {
                distance = null
            }
        } catch (e: Exception) {
            // Any failure gives the same null as "too far" or "no coordinates".
            distance = null
        }
        return distance
    }

    //</editor-fold>




    /**
     * companion object
     */
    companion object {
        /**
         * TAG
         */
        val TAG = JsonLoader::class.java.simpleName

            const val TABLE_NAME = "sites"


        /**
         * parse
         *
         * @param content
         * @return
         *
         */
        //<editor-fold desc="COMPANION OBJECT: PARSING FUNCTIONS">
        private fun parse(content: String?): SESite? {
            return try {
                // JSONObject throws JSONException on malformed text, and that is not caught by
                // this handler.
                parse(JSONObject(content))
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * parse
         *
         * @param jsonObject
         * @return
         */
        fun parse(jsonObject: JSONObject): SESite? {

            Log.d("SESITE", "LATITUDE AS STRING: " + jsonObject.getString("latitude"))

            // getString throws JSONException when the key is missing. That is not a
            // JsonSyntaxException, so it escapes parse and ends deserializeArray's loop. Required
            // fields read inside the try below are caught there, so only that site is skipped.
            val latitudeString = jsonObject.getString("latitude")
            val longitudeString = jsonObject.getString("longitude")
            // A non-numeric string such as "abc" becomes 0.0 rather than failing the parse.
            val latitude = latitudeString.toDoubleOrNull() ?: 0.0
            val longitude = longitudeString.toDoubleOrNull() ?: 0.0


            var actualLatitude = jsonObject.getOptionalDouble("actualLatitude")
            var actualLongitude = jsonObject.getOptionalDouble("actualLongitude")
            var actualRadius = jsonObject.getOptionalDouble("actualRadius")


            return try {

                val siteHours = mutableListOf<SiteHours>()
                // A missing "hours" object, or an entry without openTime or closeTime, is logged
                // and not rethrown. Entries added before the failing one stay in siteHours.
                try {
                    val hours = jsonObject.getJSONObject("hours")
                    val array = hours.keys()
                    array.forEach {
                        val openTime = hours.getJSONObject(it).getString("openTime")
                        val closeTime = hours.getJSONObject(it).getString("closeTime")
                        siteHours.add(SiteHours(it, openTime, closeTime))
                    }
                }catch (e: JSONException) {
                    Log.e(TAG, "NO HOURS PRESENT: $e")
                }

                // Only the exact string "true" enables manager shares. Any other value, or none,
                // gives false.
                val allowManagerShares = (jsonObject.getOptionalString("allowManagerShares") ?: "") == "true"


                val uuid = jsonObject.getString("uuid")
                val city = jsonObject.getString("city")
                val closeTime = jsonObject.getString("closeTime")
                val companyUUID = jsonObject.getString("companyUUID")
                val country = jsonObject.getString("country")
                val lastSyncDate = jsonObject.getOptionalString("lastSyncDate")
                val mainUrl = jsonObject.getString("mainUrl")
                // An absent flag defaults to true, the same as the constructor default.
                val moveOutFeatureEnabled = jsonObject.getOptionalBoolean("moveOutFeatureEnabled") ?: true
                val installerAccountsEnabled = jsonObject.getOptionalBoolean("installerAccountsEnabled") ?: false

                val name = jsonObject.getString("name")
                val openTime = jsonObject.getString("openTime")
                val paymentUrl = jsonObject.getString("paymentUrl")
                val phone = jsonObject.getString("phone")
                val postalCode = jsonObject.getString("postalCode")
                val pms = jsonObject.getString("pms")
                val state = jsonObject.getString("state")
                val streetAddress = jsonObject.getString("streetAddress")
                val suite = jsonObject.getString("suite")
                val syncId = jsonObject.getString("syncId")
                val timeZone = jsonObject.getString("timeZone")
                val eulaUrl = jsonObject.getOptionalString("eula")
                // This is kept as a string. notificationsOn is true only when it equals "true"
                // exactly.
                val notifications_on = jsonObject.getString("notifications_on")
                val networkPassphrase = jsonObject.getOptionalString("networkPassphrase")
                val networkSSID = jsonObject.getOptionalString("networkSSID")

                // Arguments are positional and must follow the constructor's parameter order.
                SESite(uuid, city, closeTime, companyUUID, country, lastSyncDate, latitude, longitude, mainUrl, moveOutFeatureEnabled, installerAccountsEnabled,
                        name, openTime, paymentUrl, phone, postalCode, pms, state, streetAddress, suite, syncId, siteHours, timeZone,
                        eulaUrl, notifications_on, actualLatitude, actualLongitude, actualRadius, allowManagerShares, networkSSID, networkPassphrase)
            } catch (e: JSONException) {
                Log.d(TAG, "ERROR PARSING SESITE: $e")
                null
            } catch (e: JsonSyntaxException) {
                Log.d(TAG, "ERROR PARSING SESITE: $e")
                e.printStackTrace()
                null
            }
        }
        //</editor-fold>




    }


    /**
     * custom deserializer
     */
    class Deserializer : ResponseDeserializable<SESite> {

        /**
         * deserialize array
         *
         * @param content
         * @return
         */
        fun deserializeArray(content: String): Array<SESite> {
            Log.d("SESITE", "DESERIALIZING SITES ARRAY")
            val sites = ArrayList<SESite>()

            try {
                val jsonArray = JSONArray(content)
                val size = jsonArray.length()
                // This guard is needed because the do-while runs its body once before testing.
                // Without it, an empty array would call get(0) and throw.
                if (size > 0) {
                    var i = 0
                    do {
                        // A non-object element throws ClassCastException. It is caught below and
                        // ends the loop, and sites parsed before it are still returned.
                        val site = jsonArray.get(i++) as JSONObject
                        val parsedSite = parse(site)
                        if (parsedSite != null) {
                            sites.add(parsedSite)
                        }
                    } while (i < size)
                }
            } catch (e: Exception) {
                Log.d("SESITE", "GOT EXCEPTION: ${e.message}")
                Log.e(TAG, "SITE EXCEPTION: " + e.message + e)
            }
            // This method never throws. On failure it returns the sites parsed up to that point,
            // possibly none.
            return sites.toTypedArray()
        }

    }
}
