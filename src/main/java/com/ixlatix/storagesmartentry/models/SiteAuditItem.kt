/*
 * Models one audit item, built from server JSON and passed between Android components as a
 * Parcelable. A raw server string goes through parse(String), which pulls out the data object,
 * then parse(JSONObject). That step fills missing text fields with empty strings, turns a blank
 * user name or image URL into null, and falls back to Incomplete for an unknown state.
 * writeToParcel and CREATOR must agree on field order.
 */
package com.ixlatix.storagesmartentry.models

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixlatix.storagesmartentry.extensions.getDataJSONFromServerJSONString
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import java.util.Date
import org.json.JSONObject

data class SiteAuditItem(
    val uuid: String,
    val siteAuditUUID: String,
    val siteUUID: String,
    val userUUID: String,
    val description: String,
    val createdDateString: String,
    var notes: String?,
    var imageURL: String?,
    val state: SiteAuditItemStatus,
    val completedBy: String?
) : Parcelable {

    /**
     * Parses createdDateString anew on each call, so the result can be null if the stored string
     * does not parse.
     */
    fun createdDate(): Date? {
        return DateFormatHelper().date(createdDateString, true)
    }

    override fun describeContents() = 0

    /**
     * Write order here must match the read order in createFromParcel. The state is written by its
     * enum name, not its rawValue, so that valueOf can restore it.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeString(siteAuditUUID)
        out.writeString(siteUUID)
        out.writeString(userUUID)
        out.writeString(description)
        out.writeString(createdDateString)
        out.writeString(notes)
        out.writeString(imageURL)
        out.writeString(state.name)
        out.writeString(completedBy)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<SiteAuditItem> {
            override fun createFromParcel(parcel: Parcel) = SiteAuditItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                SiteAuditItemStatus.valueOf(parcel.readString()),
                parcel.readString()
            )
            override fun newArray(size: Int): Array<SiteAuditItem?> = arrayOfNulls(size)
        }

        fun parse(jsonString: String): SiteAuditItem? {
            Log.d("AUDIT", "JSON STRING FOR SITE AUDIT ITEM: $jsonString")
            // The inner return null leaves early when the server string yields no data object.
            return parse(jsonString.getDataJSONFromServerJSONString() ?: return null)
        }

        fun parse(auditItemData: JSONObject?): SiteAuditItem? {
            auditItemData ?: return null

            // Missing name parts become "", so with both missing fullName is a single space " ".
            val fullName = "${auditItemData.getOptionalString("userFirstName") ?: ""} " +
                    (auditItemData.getOptionalString("userLastName") ?: "")
            // With both names missing, " " loses its space and becomes "", giving null. With only
            // a first name "Ann", the string "Ann " is kept with its trailing space.
            val completedBy = if (fullName.replace(" ", "") == "") null else fullName
            var imageURLString: String? = auditItemData.getOptionalString("imageURL") ?: ""
            imageURLString = if (imageURLString == "") null else imageURLString
            // A missing or unrecognised state string defaults to Incomplete rather than failing
            // the parse.
            val itemState = SiteAuditItemStatus.fromRawValue(
                auditItemData.getOptionalString("state") ?: "")
                ?: SiteAuditItemStatus.Incomplete
            // Missing notes become "" rather than null, unlike imageURL.
            return SiteAuditItem(
                auditItemData.getOptionalString("uuid") ?: "",
                auditItemData.getOptionalString("siteAuditUUID") ?: "",
                auditItemData.getOptionalString("siteUUID") ?: "",
                auditItemData.getOptionalString("userUUID") ?: "",
                auditItemData.getOptionalString("description") ?: "",
                auditItemData.getOptionalString("createdDate") ?: "",
                auditItemData.getOptionalString("notes") ?: "",
                imageURLString,
                itemState,
                completedBy
            )
        }
    }
}
