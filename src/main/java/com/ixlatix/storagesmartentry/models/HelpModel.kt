package com.ixlatix.storagesmartentry.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Describes a help item.
 * @param title The title of the item.
 * @param iconName The name of the item's icon.
 * @param description A description of the item.
 * @param alternateTitle An alternate title for the item, if any.
 */
data class HelpModel(
    val title: String,
    val iconName: String,
    val description: String,
    val alternateTitle: String?
) : Parcelable {

    /**
     * Fields must be written in the same order createFromParcel reads them; reordering either side
     * silently swaps values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        out.writeString(iconName)
        out.writeString(description)
        out.writeString(alternateTitle)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HelpModel> {
        override fun createFromParcel(parcel: Parcel): HelpModel {
            val title = parcel.readString()
            val iconName = parcel.readString()
            val description = parcel.readString()
            val alternateTitle = parcel.readString()

            // Only alternateTitle may be null; a null read for any other field throws
            // NullPointerException here.
            return HelpModel(title!!, iconName!!, description!!, alternateTitle)
        }

        override fun newArray(size: Int): Array<HelpModel?> = arrayOfNulls(size)
    }
}
