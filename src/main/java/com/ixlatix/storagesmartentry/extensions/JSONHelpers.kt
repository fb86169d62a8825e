package com.ixlatix.storagesmartentry.extensions

import org.json.JSONObject

// The function forms of the JSONObject extensions of the same names (kept in another file: both
// forms have the same JVM signature).

fun getOptionalString(jsonObject: JSONObject, key: String): String? {
    return jsonObject.getOptionalString(key)
}

fun getOptionalDouble(jsonObject: JSONObject, key: String): Double? {
    return jsonObject.getOptionalDouble(key)
}

fun getOptionalJsonObject(jsonObject: JSONObject, key: String): JSONObject? {
    return jsonObject.getOptionalJsonObject(key)
}
