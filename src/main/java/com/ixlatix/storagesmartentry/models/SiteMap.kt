/*
 * Turns a JSON site map into typed fields. The constructor reads the map's id, view box and name,
 * then parseSVGS wraps each entry of the "siteMap" array in a SiteMapSVG. Every key is read with a
 * strict getter, so a missing or mistyped key in the map or in any entry throws JSONException out
 * of the constructor, and no partial SiteMap is built.
 */
package com.ixlatix.storagesmartentry.models

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SiteMap @Throws(JSONException::class) constructor(val data: JSONObject) {

    val mapUUID: String = data.getString("mapUUID")
    val viewBox: String = this.data.getString("viewBox")
    val name: String = this.data.getString("name")
    /**
     * Built eagerly during construction, after the three strings above.
     */
    val siteMap: List<SiteMapSVG> = parseSVGS(this.data)

    @Throws(JSONException::class)
    fun parseSVGS(data: JSONObject): List<SiteMapSVG> {
        // An empty array gives an empty list, and the entries keep their array order.
        val allSVGS: JSONArray = data.getJSONArray("siteMap")
        val svgItems: MutableList<SiteMapSVG> = mutableListOf()
        for (i in 0 until allSVGS.length()) {
            val item = allSVGS.getJSONObject(i)
            svgItems.add(SiteMapSVG(item))
        }
        Log.d("BLL", "GOT SOME SVGS ${svgItems.size}" )
        return svgItems
    }

    /**
     * Each entry reads its own mapUUID, and nothing checks it against the enclosing map's mapUUID.
     */
    class SiteMapSVG @Throws(JSONException::class) constructor(val data: JSONObject) {
        val uuid: String = data.getString("uuid")
        val unitName: String = this.data.getString("unitName")
        val mapUUID: String = this.data.getString("mapUUID")
        val siteUUID: String = this.data.getString("siteUUID")
        val xCoordinate: Double = this.data.getDouble("xCoordinate")
        val yCoordinate: Double = this.data.getDouble("yCoordinate")
        val width: Double = this.data.getDouble("width")
        val height: Double = this.data.getDouble("height")
        val note: String = this.data.getString("note")
        val unitUUID: String = this.data.getString("unitUUID")
        val gatewayUUID: String = this.data.getString("gatewayUUID")
        val entryUUID: String = this.data.getString("entryUUID")
        val shape: String = this.data.getString("shape")
        val path: String = this.data.getString("d")
        val transform: String = this.data.getString("transform")
        /**
         * getInt drops any fraction, so 2.7 becomes 2.
         */
        val xRadius: Int = this.data.getInt("xRadius")
        val yRadius: Int = this.data.getInt("yRadius")
        val points: String = this.data.getString("points")
        val style: String = this.data.getString("style")
        val floorId: String = this.data.getString("floorID")
    }
}
