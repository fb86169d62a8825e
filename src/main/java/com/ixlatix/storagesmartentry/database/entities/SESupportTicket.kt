/*
 * Represents a support ticket that is stored as a Room row, passed between Android components as a
 * Parcelable and built from JSON responses. The Deserializer passes text or JSON to the private
 * parse functions. These reject records that lack an id or are flagged as deleted, then call
 * parseData to copy nested property values onto the ticket. Priority is kept as an integer from 0
 * to 3 and turned back into localized text by priorityString. createdDate is converted to a Date
 * for the display helpers.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getOptionalInt
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonObject
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.extensions.offsetFromWithLocalizedUnits
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = SESupportTicket.TABLE_NAME)
class SESupportTicket(
    @PrimaryKey
    var id: Int,
    var content: String? = "",
    var createdDate: String? = "",
    var status: String? = "",
    var subject: String? = "",
    var priority: Int = 0,
    var createdBy: String? = ""
): Parcelable {

    /**
     * The field order here must match the reads in CREATOR.createFromParcel exactly, because
     * Parcel values carry no names. Reordering either side shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(content)
        out.writeString(createdDate)
        out.writeString(status)
        out.writeString(subject)
        out.writeInt(priority)
        out.writeString(createdBy)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val TABLE_NAME = "support_ticket"

        @JvmField
        val CREATOR = object : Parcelable.Creator<SESupportTicket> {
            override fun createFromParcel(source: Parcel): SESupportTicket {
                return SESupportTicket(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<SESupportTicket?> {
                return arrayOfNulls(size)
            }
        }

        private fun parse(jsonObject: JSONObject): SESupportTicket? {
            try {
                val id = jsonObject.getOptionalInt("objectId") ?: return null

                // getBoolean throws JSONException when isDeleted is absent, and the catch below
                // turns that into null. So a ticket is produced only when the flag is present and
                // false.
                if (jsonObject.getBoolean("isDeleted")) return null

                // The constructor id and the id that parseData sets both come from the same
                // objectId, so they agree.
                return SESupportTicket(id).apply {
                    parseData(jsonObject)
                }

            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Malformed text makes the JSONObject constructor throw JSONException, which is caught
         * here and gives null.
         */
        private fun parse(content: String): SESupportTicket? {
            try {
                val jsonObject = JSONObject(content)
                return parse(jsonObject)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Without an objectId the method returns before touching any field. When properties is
     * present, each text field is overwritten from its value entry and becomes null if that entry
     * is missing. When properties is absent, all existing values stay.
     */
    fun parseData(jsonObject: JSONObject) {
        try {
            val ticketId = jsonObject.getOptionalInt("objectId") ?: return
            this.id = ticketId

            jsonObject.getOptionalJsonObject("properties")?.let {
                subject = it.getOptionalJsonObject("subject")?.getOptionalString("value")
                content = it.getOptionalJsonObject("content")?.getOptionalString("value")
                createdBy = it.getOptionalJsonObject("created_by")?.getOptionalString("value")
                createdDate = it.getOptionalJsonObject("createdate")
                    ?.getOptionalString("value")
                status = it.getOptionalJsonObject("status")
                    ?.getOptionalString("value")
                // Maps priority text to the 1–3 scale that priorityString reads, e.g. MEDIUM
                // becomes 2. Unrecognized text gives 0, and a missing entry leaves the current
                // priority unchanged.
                it.getOptionalJsonObject("hs_ticket_priority")?.getOptionalString("value")?.let { priorityValue ->
                    priority = when(priorityValue) {
                        "HIGH" -> 3
                        "LOW" -> 1
                        "MEDIUM" -> 2
                        else -> 0
                    }
                }
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
    }

    fun openDurationString(context: Context) : String {
        val date = createdDateObject() ?: return ""

        // The current time is taken at each call, so the result can differ between calls on the
        // same ticket.
        return "${context.getString(R.string.open_for)}: ${Date().offsetFromWithLocalizedUnits(
            context,
            date
        )}"
    }

    /**
     * A priority of 0, or any value outside 1–3, gives an empty string.
     */
    fun priorityString(context: Context): String {
        return when (priority) {
            1 -> context.getString(R.string.low)
            2 -> context.getString(R.string.medium)
            3 -> context.getString(R.string.high)
            else -> {
                ""
            }
        }
    }

    // createdDate holds epoch milliseconds as a string
    private fun createdDateObject() : Date ? {
        if (createdDate.isNullOrEmpty()) return null
        // A non-numeric value yields null, which makes both openDurationString and
        // createdDateString return an empty string.
        return createdDate!!.toLongOrNull()?.let { Date(it) }
    }

    fun createdDateString(context: Context) : String {
        val date = createdDateObject() ?: return ""

        return DateFormatHelper().string(
            date,
            DateFormatHelper.DateType.DATE_AND_TIME,
            true,
            context
        )
    }

    class Deserializer: ResponseDeserializable<SESupportTicket> {
        override fun deserialize(content: String): SESupportTicket? {
            return parse(content)
        }

        fun deserialize(jsonObject: JSONObject): SESupportTicket ? {
            return parse(jsonObject)
        }

        /**
         * Elements that parse to null are skipped. An element that is not a JSONObject makes the
         * cast throw, so the whole call returns null instead of a partial list.
         */
        fun deserializeArray(jsonArray: JSONArray): List<SESupportTicket> ? {
            return try {
                val list = mutableListOf<SESupportTicket>()
                for(i in 0 until jsonArray.length()) {
                    val item = parse(jsonArray[i] as JSONObject)
                    if (item != null) {
                        list.add(item)
                    }
                }
                list
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }
}
