/*
 * Turns site-map shape JSON into Room rows, one row per shape. The private companion parse
 * functions build an instance from a JSONObject or a raw string. The nested Deserializer runs them
 * over a single object or an array. The caller supplies layerType, because it is never read from
 * the JSON. After loading, shape() and referenceUUID() interpret the stored strings and IDs.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.ixlatix.storagesmartentry.extensions.getOptionalDouble
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.SVGShape
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Room entity whose table name comes from the companion constant, so the table name and TABLE_NAME
 * stay the same.
 */
@Entity(tableName = SESiteMapSVG.TABLE_NAME)
class SESiteMapSVG {
    companion object {
        const val TABLE_NAME = "SESiteMapSVG"

        //  region Private Functions
        private fun parse(jsonObject: JSONObject, layerType: SiteMapLayerType): SESiteMapSVG? {
            return try {
                SESiteMapSVG(
                        jsonObject.getString("uuid"),
                        getOptionalString(jsonObject, "unitName"),
                        getOptionalString(jsonObject, "mapUUID"),
                        getOptionalString(jsonObject, "siteUUID"),
                        getOptionalDouble(jsonObject, "xCoordinate") ?: 0.0,
                        getOptionalDouble(jsonObject, "yCoordinate") ?: 0.0,
                        getOptionalDouble(jsonObject, "width") ?: 0.0,
                        getOptionalDouble(jsonObject, "height") ?: 0.0,
                        getOptionalString(jsonObject, "note"),
                        getOptionalString(jsonObject, "unitUUID"),
                        getOptionalString(jsonObject, "gatewayUUID"),
                        getOptionalString(jsonObject, "entryUUID"),
                        getOptionalString(jsonObject, "shape"),
                        getOptionalString(jsonObject, "d"),
                        getOptionalString(jsonObject, "transform"),
                        getOptionalDouble(jsonObject, "xRadius") ?: 0.0,
                        getOptionalDouble(jsonObject, "yRadius") ?: 0.0,
                        getOptionalString(jsonObject, "points"),
                        getOptionalString(jsonObject, "style"),
                        getOptionalString(jsonObject, "floorID"),
                        layerType = layerType
                )
            } catch (ex: JSONException) {
                ex.printStackTrace()
                null
            }
        }

        /**
         * Malformed text fails inside the JSONObject constructor and returns null here. A missing
         * uuid is already handled by the object overload.
         */
        private fun parse(content: String, layerType: SiteMapLayerType): SESiteMapSVG? {
            return try {
                parse(JSONObject(content), layerType)
            } catch (ex: JSONException) {
                ex.printStackTrace()
                null
            }
        }
        //  endregion
    }

    /**
     * The required JSON uuid is the row key.
     */
    @PrimaryKey
    var uuid: String
    var unitName: String?
    var mapUUID: String?
    var siteUUID: String?
    var xCoordinate: Double
    var yCoordinate: Double
    var width: Double
    var height: Double
    var note: String?
    var unitUUID: String?
    var gatewayUUID: String?
    var entryUUID: String?
    var shapeString: String?
    var path: String?
    var transform: String?
    var xRadius: Double
    var yRadius: Double
    var points: String?
    var style: String?
    var floorID: String?
    var layerType: SiteMapLayerType

    /**
     * parse passes these arguments by position, except layerType, so reordering parameters would
     * silently swap fields of the same type.
     */
    constructor(uuid: String, unitName: String?, mapUUID: String?, siteUUID: String?, xCoordinate: Double, yCoordinate: Double, width: Double, height: Double, note: String?, unitUUID: String?, gatewayUUID: String?, entryUUID: String?, shapeString: String?, path: String?, transform: String?, xRadius: Double, yRadius: Double, points: String?, style: String?, floorID: String?, layerType: SiteMapLayerType) {
        this.uuid = uuid
        this.unitName = unitName
        this.mapUUID = mapUUID
        this.siteUUID = siteUUID
        this.xCoordinate = xCoordinate
        this.yCoordinate = yCoordinate
        this.width = width
        this.height = height
        this.note = note
        this.unitUUID = unitUUID
        this.gatewayUUID = gatewayUUID
        this.entryUUID = entryUUID
        this.shapeString = shapeString
        this.path = path
        this.transform = transform
        this.xRadius = xRadius
        this.yRadius = yRadius
        this.points = points
        this.style = style
        this.floorID = floorID
        this.layerType = layerType
    }

    /**
     * The match ignores case, so "POLYGON" gives Polygon. A null or unrecognised value such as
     * "circle" falls back to Rect, the same result as "rect".
     */
    fun shape(): SVGShape {
        return when (shapeString?.lowercase()) {
            "ellipse" -> SVGShape.Ellipse
            "polygon" -> SVGShape.Polygon
            "path" -> SVGShape.Path
            "rect" -> SVGShape.Rect
            else -> SVGShape.Rect
        }
    }

    /**
     * Returns the linked ID for the row's layer. An UnassignedShape has no link and always returns
     * null. The when has no else branch, so a new SiteMapLayerType value will not compile until it
     * gets a branch here.
     */
    fun referenceUUID(): String? {
        return when (layerType) {
            SiteMapLayerType.Unit -> unitUUID
            SiteMapLayerType.Gateway -> gatewayUUID
            SiteMapLayerType.Entry -> entryUUID
            SiteMapLayerType.UnassignedShape -> null
        }
    }

    /**
     * Declared as a ResponseDeserializable, but the methods below need a layerType, so callers
     * invoke them directly.
     */
    class Deserializer : ResponseDeserializable<SESiteMapSVG> {
        fun deserialize(content: String, layerType: SiteMapLayerType): SESiteMapSVG? {
            return parse(content, layerType)
        }

        /**
         * Objects missing a uuid are skipped rather than failing the list. For example,
         * [{"uuid":"a"},{},{"uuid":"b"}] gives two shapes. Invalid array text, or an element that
         * is not an object, throws the cast or JSON exception, and the whole result becomes null.
         */
        fun deserializeList(content: String, layerType: SiteMapLayerType): List<SESiteMapSVG>? {
            return try {
                val resultArray = ArrayList<SESiteMapSVG>()
                val array = JSONArray(content)
                for (i in 0 until array.length()) {
                    val jsonObject = array[i] as JSONObject
                    val svg = parse(jsonObject, layerType)
                    if (svg != null) {
                        resultArray.add(svg)
                    }
                }

                resultArray
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        /**
         * Same loop over an already-parsed array. A non-object element still discards every shape
         * and returns null, and an empty array returns an empty list.
         */
        fun deserializeList(jsonArray: JSONArray, layerType: SiteMapLayerType): List<SESiteMapSVG>? {
            return try {
                val resultArray = ArrayList<SESiteMapSVG>()

                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray[i] as JSONObject
                    val svg = parse(jsonObject, layerType)
                    if (svg != null) {
                        resultArray.add(svg)
                    }
                }

                resultArray
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }
    }
}
