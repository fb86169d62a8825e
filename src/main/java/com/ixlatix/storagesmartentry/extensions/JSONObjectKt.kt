package com.ixlatix.storagesmartentry.extensions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The getOptional functions give null when the key is absent or holds JSON null (the number
 * ones also when the value is not a number).
 */
fun JSONObject.getOptionalString(key: String): String? {
    return if (has(key) && !isNull(key)) getString(key) else null
}

fun JSONObject.getOptionalInt(key: String): Int? {
    return try { if (has(key) && !isNull(key)) getInt(key) else null } catch (e: JSONException) { null }
}

fun JSONObject.getOptionalBoolean(key: String): Boolean? {
    return try { if (has(key) && !isNull(key)) getBoolean(key) else null } catch (e: JSONException) { null }
}

fun JSONObject.getOptionalDouble(key: String): Double? {
    return try { if (has(key) && !isNull(key)) getDouble(key) else null } catch (e: JSONException) { null }
}

fun JSONObject.getOptionalJsonObject(key: String): JSONObject? {
    return optJSONObject(key)
}

fun JSONObject.getOptionalJsonArray(key: String): JSONArray? {
    return optJSONArray(key)
}

fun JSONObject.getOptionalList(key: String): List<String>? {
    val array = optJSONArray(key) ?: return null
    return (0 until array.length()).map { array.getString(it) }
}

/**
 * Puts the list under key as a JSON array.
 */
fun JSONObject.putList(key: String, list: List<*>): JSONObject {
    return put(key, JSONArray(list))
}

/**
 * The string under key of each object in the array, e.g. [{"uuid":"a"},{"uuid":"b"}] gives
 * ["a", "b"].
 */
fun JSONArray.map(key: String): List<String> {
    return (0 until length()).map { getJSONObject(it).getString(key) }
}

/**
 * The "data" object of a server response, or null when the text is not JSON or has no such object.
 */
fun String.getDataJSONFromServerJSONString(): JSONObject? {
    return try {
        JSONObject(this).optJSONObject("data")
    } catch (e: JSONException) {
        null
    }
}
