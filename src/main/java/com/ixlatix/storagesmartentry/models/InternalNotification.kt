package com.ixlatix.storagesmartentry.models

import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

/**
 * A notice for staff shown on the home screen. createdDate is the server's date string.
 */
data class InternalNotification(val title: String, val body: String, val createdDate: String) {

    /**
     * createdDate as a date (now when it cannot be parsed); the list is sorted by it.
     */
    val date: Date
        get() = DateFormatHelper().date(createdDate, true) ?: Date()

    companion object {
        fun parse(jsonObject: JSONObject): InternalNotification {
            return InternalNotification(
                jsonObject.getOptionalString("title") ?: "",
                jsonObject.getOptionalString("body") ?: "",
                jsonObject.getOptionalString("createdDate") ?: ""
            )
        }

        /**
         * Takes an array of notifications, bare or as the "data" of a response; null when the
         * content is neither.
         */
        fun parseList(content: String): List<InternalNotification>? {
            return try {
                val trimmed = content.trim()
                val array = if (trimmed.startsWith("[")) JSONArray(trimmed) else JSONObject(trimmed).getJSONArray("data")
                (0 until array.length()).map { parse(array.getJSONObject(it)) }
            } catch (e: JSONException) {
                null
            }
        }
    }
}
