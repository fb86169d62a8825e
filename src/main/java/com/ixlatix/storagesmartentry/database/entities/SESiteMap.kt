package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.content.Context
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonArray
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
* Map of site
*/
@Entity(tableName = SESiteMap.TABLE_NAME)
class SESiteMap(@PrimaryKey var mapUUID: String,

                /// View box of site
                var viewBox: String?,

                /// Name of site
                var name: String?,

                /// Site's baseSiteXML
                var baseSiteXML: String?,

                /// Site's siteUUID
                var siteUUID: String) {

    /// Site map view box helper
    inner class ViewBox(val minX: Float, val minY: Float, val width: Float, val height: Float)

    /**
     * Returns a site's unit svgs
     * @param completion  Completes with a list of fetched unit svgs
     */
    fun getUnits(context: Context, completion: (list: List<SESiteMapSVG>?) -> Unit) {
        /**
         * Each call builds its own DatabaseHelper and selects svgs by mapUUID and layer type.
         */
        DatabaseHelper(context).fetchSVGs(mapUUID, SiteMapLayerType.Unit, completion)
    }

    /**
     * Returns a site's entry svgs
     * @param completion  Completes with a list of fetched entry svgs
     */
    fun getEntries(context: Context, completion: (list: List<SESiteMapSVG>?) -> Unit) {
        DatabaseHelper(context).fetchSVGs(mapUUID, SiteMapLayerType.Entry, completion)
    }

    /**
     * Returns a site's gateway svgs
     * @param completion  Completes with a list of fetched gateway svgs
     */
    fun getGateways(context: Context, completion: (list: List<SESiteMapSVG>?) -> Unit) {
        DatabaseHelper(context).fetchSVGs(mapUUID, SiteMapLayerType.Gateway, completion)
    }

    /**
     * Returns a site's unassigned svgs (shapes)
     * @param completion  Completes with a list of fetched shape svgs
     */
    fun getShapes(context: Context, completion: (list: List<SESiteMapSVG>?) -> Unit) {
        DatabaseHelper(context).fetchSVGs(mapUUID, SiteMapLayerType.UnassignedShape, completion)
    }

    /// Returns site's baseSiteXML, or null if it is blank
    fun baseMapXML(): String? {
        // Only spaces are stripped, so text made of tabs or newlines still counts as non-blank. A
        // null baseSiteXML passes this check but the let below skips it, giving null.
        if (baseSiteXML?.replace(" ", "") != "") {
            baseSiteXML?.let {
                return it
            }
        }
        return null
    }

    /// Returns a ViewBox decoded from site's viewBox string
    fun viewBoxRect(): ViewBox? {
        viewBox?.let {
            // The string is split on single spaces, so "0 0 800 600" gives ViewBox(0, 0, 800,
            // 600). A double space or comma separators leave a part that will not parse, and the
            // result is null. Parts beyond the fourth are ignored.
            val items = it.split(" ")
            val minX = items.getOrNull(0)?.toFloatOrNull()
            val minY = items.getOrNull(1)?.toFloatOrNull()
            val maxX = items.getOrNull(2)?.toFloatOrNull()
            val maxY = items.getOrNull(3)?.toFloatOrNull()

            if (minX != null && minY != null && maxX != null && maxY != null) {
                // The third and fourth numbers are passed unchanged as width and height.
                return ViewBox(minX, minY, maxX, maxY)
            }
        }
        return null
    }

    /// Returns site's viewBox as an svg attribute
    fun viewBoxText(): String {
        viewBox?.let {
            // The leading space lets this be appended directly after an svg tag name. An empty
            // string is returned when there is no viewBox.
            return " viewBox=\"$it\""
        }
        return ""
    }

    companion object {
        const val TABLE_NAME = "SESiteMap"

        /**
         * Parse map from JSON, skipping maps made with inkscape
         */
        private fun parse(context: Context, jsonObject: JSONObject, siteUUID: String): SESiteMap? {
            try {
                jsonObject.getOptionalString("baseSiteMap")?.let {
                    // Maps containing "inkscape" are rejected before any layer is parsed, so none
                    // of their svgs are stored.
                    if (it.contains("inkscape")) {
                        return null
                    }
                }
                // Layer svgs are written to the database before mapUUID is read. They stay stored
                // even if reading mapUUID then throws and no map is returned.
                val unitsData = jsonObject.getOptionalJsonArray("units")
                parseSVGs(context, unitsData, SiteMapLayerType.Unit)
                val entriesData = jsonObject.getOptionalJsonArray("entries")
                parseSVGs(context, entriesData, SiteMapLayerType.Entry)
                val gatewaysData = jsonObject.getOptionalJsonArray("gateways")
                parseSVGs(context, gatewaysData, SiteMapLayerType.Gateway)
                val shapesData = jsonObject.getOptionalJsonArray("shapes")
                parseSVGs(context, shapesData, SiteMapLayerType.UnassignedShape)

                val mapUUID = jsonObject.getString("mapUUID")
                val viewBox = jsonObject.getOptionalString("viewBox")
                val name = jsonObject.getOptionalString("name")
                val baseSiteXML = jsonObject.getOptionalString("baseSiteMap")

                return SESiteMap(mapUUID, viewBox, name, baseSiteXML, siteUUID)
            } catch (e : JsonSyntaxException) {
                e.printStackTrace()
                return null
            } catch (e : JSONException) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Parse map from JSON string
         */
        private fun parse(context: Context, content: String, siteUUID: String): SESiteMap? {
            try {
                val jsonObject = JSONObject(content)
                return parse(context, jsonObject, siteUUID)
            } catch (e : JsonSyntaxException) {
                e.printStackTrace()
                return null
            } catch (e : JSONException) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * Parse the given site svgs and store them in database
         */
        private fun parseSVGs(context: Context, svgData: JSONArray?, type: SiteMapLayerType) {
            // An absent layer array inserts nothing.
            svgData?.let {
                val database = DatabaseHelper(context)
                val svgs = SESiteMapSVG.Deserializer().deserializeList(it, type)
                // A null result from the svg deserializer is stored as an empty list.
                database.insertSVGs(svgs ?: listOf())
                return
            }
        }
    }

    /**
     * Helper class to deserialize an site map
     */
    class Deserializer(val context: Context) : ResponseDeserializable<SESiteMap> {

        /**
         * Deserialize a site map JSON String with a given siteUUID
         */
        fun deserialize(content: String, siteUUID: String): SESiteMap? {
            return parse(context, content, siteUUID)
        }

        /**
         * Deserialize a sites JSON Array with a given siteUUID
         */
        fun deserializeList(jsonArray: JSONArray, siteUUID: String): List<SESiteMap>? {
            return try {
                val maps = mutableListOf<SESiteMap>()
                val length = jsonArray.length()
                if (length > 0) {
                    // Maps rejected by parse are skipped. An element that is not a JSONObject
                    // throws, and the catch below then returns null for the whole list, not the
                    // maps parsed so far.
                    for (i in 0 until length) {
                        (jsonArray.get(i) as JSONObject).let { jsonObject ->
                            parse(context, jsonObject, siteUUID)?.let { map ->
                                maps.add(map)
                            }
                        }
                    }
                }
                maps
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Deserialize a sites JSON String with a given siteUUID
         */
        fun deserializeList(content: String, siteUUID: String): List<SESiteMap>? {
            // Any exception, including a malformed array string, yields null rather than a partial
            // list.
            return try {
                val maps = mutableListOf<SESiteMap>()
                val jsonArray = JSONArray(content)
                val length = jsonArray.length()
                if (length > 0) {
                    for (i in 0 until length) {
                        (jsonArray.get(i) as JSONObject).let { jsonObject ->
                            parse(context, jsonObject, siteUUID)?.let { map ->
                                maps.add(map)
                            }
                        }
                    }
                }
                maps
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
