/*
 * Stores a beacon's x and y position on a map, keyed by its mac and tied to that map by mapUUID,
 * as a Room row that can also pass between components as a Parcelable.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable

@Entity(tableName = PositionBeacon.TABLE_NAME)
class PositionBeacon constructor(
        @PrimaryKey
        val mac: String,
        val x: Double,
        val y: Double,
        val mapUUID: String) : Parcelable {

    companion object {

        const val TABLE_NAME = "position_beacons"

        @JvmField val CREATOR: Parcelable.Creator<PositionBeacon> = object : Parcelable.Creator<PositionBeacon> {
            override fun createFromParcel(source: Parcel): PositionBeacon {

                // Reads mac, x, y and mapUUID in the exact order writeToParcel writes them; the
                // two doubles carry no tags, so swapping them would silently swap coordinates.
                return PositionBeacon(source.readString(), source.readDouble(), source.readDouble(), source.readString())
            }

            override fun newArray(size: Int): Array<PositionBeacon?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mac)
        dest.writeDouble(x)
        dest.writeDouble(y)
        dest.writeString(mapUUID)
    }
}
