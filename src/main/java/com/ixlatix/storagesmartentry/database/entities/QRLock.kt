/*
 * Holds one lock's record, keyed by its mac, with its zone, unit, access type, hardware version
 * and exit flag, as a Room row that is also a Parcelable. toJsonObject logs the main fields and
 * then copies most of them into a JSON object.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import org.json.JSONObject

@Entity(tableName = QRLock.TABLE_NAME)
class QRLock constructor(
        @PrimaryKey
        var mac: String = "",
        var accessType: String,
        var name: String,
        var test_date: Int,
        var type: String,
        var unitName: String,
        var zoneId: Int,
        var zoneUUID: String,
        var zoneName: String,
        var installLocation: String,
        var hwVersion: String,
        var isExit: Boolean): Parcelable {

    companion object {

        val TAG: String = JsonLoader::class.java.simpleName

        const val TABLE_NAME = "qrlocks"

        @JvmField val CREATOR: Parcelable.Creator<QRLock> = object : Parcelable.Creator<QRLock> {
            override fun createFromParcel(source: Parcel): QRLock {

                // The argument order must match writeToParcel field for field, because a Parcel
                // carries values by position only.
                return QRLock(source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt() != 0)
            }

            override fun newArray(size: Int): Array<QRLock?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        dest.writeString(mac)
        dest.writeString(accessType)
        dest.writeString(name)
        dest.writeInt(test_date)
        dest.writeString(type)
        dest.writeString(unitName)
        dest.writeInt(zoneId)
        dest.writeString(zoneUUID)
        dest.writeString(zoneName)
        dest.writeString(installLocation)
        dest.writeString(hwVersion)
        // The flag goes out as 1 or 0 and comes back through the nonzero test in createFromParcel.
        dest.writeInt(if (isExit) 1 else 0)
    }

    /**
     * If building the object fails, the method logs the exception and returns null instead of
     * throwing.
     */
    fun toJsonObject(): JSONObject? {

        try {
            Log.d("QRLOCK", "Mac: $mac")
            Log.d("QRLOCK", "Access Type: $accessType")
            Log.d("QRLOCK", "Name: $name")
            Log.d("QRLOCK", "Tested At: $test_date")
            Log.d("QRLOCK", "Type: $type")
            Log.d("QRLOCK", "Unit Name: $unitName")
            Log.d("QRLOCK", "HW Version: $hwVersion")
            Log.d("QRLOCK", "Is Exit: $isExit")

            val json = JSONObject()
            // accumulate would turn a repeated key into an array, but each key is added once to
            // this fresh object, so every value stays a plain value.
            json.accumulate("mac", mac)
            json.accumulate("name", name)
            json.accumulate("accessType", accessType)
            json.accumulate("type", type)
            json.accumulate("unitName", unitName)
            json.accumulate("tested_at", 0)
            json.accumulate("zoneUUID", zoneUUID)
            json.accumulate("zoneName", zoneName)
            json.accumulate("hwVersion", hwVersion)
            json.accumulate("installLocation", installLocation)
            // isExit goes in as a JSON boolean, unlike the 1 or 0 used in the Parcel.
            json.accumulate("isExit", isExit)
            return json
        } catch (ex: Exception) {
            Log.e(TAG, "Exception", ex)
            return null
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
