/*
 * Builds one failed-hardware record, made of uuid, reason and hardware type, from JSON. A record
 * is only created when all three strings are present.
 */
package com.ixlatix.storagesmartentry.models

import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONObject

data class FailedHardwareReason(val uuid: String,
                                val reason: String,
                                val hwType: String) {

    // A companion function to return a parsed FailedHardwareReason from a JSON object
    companion object {
        /**
         * Reads each of the three keys as an optional string, so a missing key gives null here
         * instead of an exception.
         */
        fun parse(jsonObject: JSONObject): FailedHardwareReason? {
            return try {
                val uuid = jsonObject.getOptionalString("uuid")
                val reason = jsonObject.getOptionalString("reason")
                val hwType = jsonObject.getOptionalString("hwType")

                if (uuid == null || reason == null || hwType == null) {
                    // This return leaves parse directly, so a record with any missing key yields
                    // null and never a partly filled object.
                    return null
                }

                FailedHardwareReason(uuid, reason, hwType)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Private, so only code inside the companion can call it; it builds a JSONObject from the
         * text and passes it to the overload above.
         */
        private fun parse(content: String): FailedHardwareReason? {
            return try {
                val jsonObject = JSONObject(content)
                parse(jsonObject)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }
    }
}
