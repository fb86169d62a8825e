/*
 * Represents an audit of a site, built from server JSON and carried between Android components as
 * a Parcelable. The string parse pulls the data object out with an extension, then the object
 * parse fills every field leniently. Missing strings become empty, a missing or unknown state
 * becomes InProgress, and items that fail to parse are dropped. writeToParcel and CREATOR must
 * keep the same sequence: four strings, the state name, the item count, each item, then
 * completedBy.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDataJSONFromServerJSONString
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonArray
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

data class SiteAudit(val uuid: String,
                     val siteUUID: String,
                     val userUUID: String,
                     val createdDateString: String,
                     val state: SiteAuditStatus,
                     val auditItems: List<SiteAuditItem>,
                     val completedBy: String?): Parcelable {
    companion object {
        fun parse(jsonString: String): SiteAudit? {
            val jsonObject = jsonString.getDataJSONFromServerJSONString() ?: return null

            return parse(jsonObject)
        }

        fun parse(auditData: JSONObject?): SiteAudit? {
            if (auditData == null) return null

            // Both parts already default to "", so listOfNotNull removes nothing. Only a first
            // name gives "Ann ", and no names at all give " ".
            val userAudit = listOfNotNull(
                auditData.getOptionalString("userFirstName") ?: "",
                auditData.getOptionalString("userLastName") ?: ""
            ).joinToString(" ")

            return SiteAudit(
                auditData.getOptionalString("uuid") ?: "",
                auditData.getOptionalString("siteUUID") ?: "",
                auditData.getOptionalString("userUUID") ?: "",
                auditData.getOptionalString("createdDate") ?: "",
                SiteAuditStatus.fromRawValue(auditData.getOptionalString("state") ?: "") ?: SiteAuditStatus.InProgress,
                parseAuditItems(auditData.getOptionalJsonArray("items")),
                if (userAudit.replace(" ", "") == "") {
                    null
                }  else {
                    userAudit
                }
            )
        }

        /**
         * A null array gives an empty list. Items whose parse returns null are skipped, so the
         * result can be shorter than the JSON array.
         */
        private fun parseAuditItems(auditItemsData: JSONArray?): List<SiteAuditItem> {
            if (auditItemsData == null) return listOf()
            val auditItems = mutableListOf<SiteAuditItem>()

            for (i in 0 until auditItemsData.length()) {
                SiteAuditItem.parse(auditItemsData.getJSONObject(i))?.let { auditItems.add(it) }
            }

            return auditItems
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SiteAudit> {
            override fun createFromParcel(parcel: Parcel): SiteAudit {
                val uuid = parcel.readString()
                val siteUUID = parcel.readString()
                val userUUID = parcel.readString()
                val createdDateString = parcel.readString()
                // The state was written as its enum name. valueOf throws if the text matches no
                // constant, and the !! throws if the string is null.
                val state = SiteAuditStatus.valueOf(parcel.readString()!!)
                // The count comes before the items so this loop knows how many SiteAuditItem
                // records to read from the shared parcel position.
                val itemCount = parcel.readInt()
                val auditItems = mutableListOf<SiteAuditItem>()
                for (i in 0 until itemCount) {
                    auditItems.add(SiteAuditItem.CREATOR.createFromParcel(parcel))
                }
                // completedBy is read last because writeToParcel writes it after the items.
                // Reading it earlier would pick up item data.
                val completedBy = parcel.readString()

                // These assertions match writeToParcel, which writes the non-null properties. A
                // parcel holding null in any of these slots throws here.
                return SiteAudit(uuid!!, siteUUID!!, userUUID!!, createdDateString!!, state, auditItems, completedBy)
            }

            override fun newArray(size: Int): Array<SiteAudit?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * True when no item is Incomplete, which includes an audit with no items at all.
     */
    fun itemsAreCompleted(): Boolean {
        return !auditItems.map { it.state }.contains(SiteAuditItemStatus.Incomplete)
    }

    /**
     * Parses the stored string on every call through DateFormatHelper with the flag set to true.
     * Nothing is cached.
     */
    fun createdDate(): Date? {
        val dateFormatter = DateFormatHelper()

        return dateFormatter.date(createdDateString, true)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeString(siteUUID)
        out.writeString(userUUID)
        out.writeString(createdDateString)
        // Writing the name rather than the ordinal keeps reading tied to constant names, which
        // CREATOR restores with valueOf.
        out.writeString(state.name)
        val auditItemSize = auditItems.size
        out.writeInt(auditItemSize)
        auditItems.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeString(completedBy)
    }
}

fun SiteAuditStatus.displayValue(context: Context): String {
    // The when is exhaustive, so adding a status constant will not compile until it is given a
    // string here.
    return when (this) {
        SiteAuditStatus.InProgress -> context.getString(R.string.in_progress)
        SiteAuditStatus.Complete -> context.getString(R.string.complete)
    }
}

/**
 * Complete shares its string resource with SiteAuditStatus.Complete. Because the when is
 * exhaustive, a new item status will not compile until it is mapped here.
 */
fun SiteAuditItemStatus.displayValue(context: Context): String {
    return when (this) {
        SiteAuditItemStatus.Complete -> context.getString(R.string.complete)
        SiteAuditItemStatus.Incomplete -> context.getString(R.string.incomplete)
    }
}
