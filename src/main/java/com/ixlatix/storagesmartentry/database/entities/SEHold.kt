/*
 * Maps a lock hold between server JSON, a Room table and Android parcels, and answers time
 * questions about it. Deserializer passes response text to the private companion parse functions,
 * and writeToParcel and CREATOR mirror each other field by field. The start and end strings are
 * turned into dates on every call, so the time checks always use the current clock.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

@Entity(tableName = SEHold.TABLE_NAME)
class SEHold(
        @PrimaryKey
        var uuid: String = "",
        var commandSent : Boolean = false,
        var endTime : String? = "",
        var startTime : String? = "",
        var lockUUID : String = ""
) : Parcelable {
    companion object {
        const val TABLE_NAME = "holds";

        /**
         * Requires uuid and lockUUID. If either is missing, a JSONException is thrown and the
         * result is null. commandSent falls back to false when the optional lookup gives null.
         */
        private fun parse(jsonObject: JSONObject): SEHold? {
            return try {
                val uuid = jsonObject.getString("uuid")
                val commandSent = jsonObject.getOptionalBoolean("commandSent") ?: false
                val endTime = jsonObject.getOptionalString("endTime")
                val startTime = jsonObject.getOptionalString("startTime")
                val lockUUID = jsonObject.getString("lockUUID")

                SEHold(uuid, commandSent, endTime, startTime, lockUUID)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

        private fun parse(content : String) : SEHold? {
            return try {
                val jsonObject = JSONObject(content)
                parse(jsonObject)
            } catch (e : JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SEHold> = object : Parcelable.Creator<SEHold> {
            // Reads the fields in exactly the order writeToParcel writes them. The int 1/0 becomes
            // a Boolean again, and a null uuid or lockUUID becomes an empty string. Reordering one
            // side without the other shifts every field.
            override fun createFromParcel(source: Parcel): SEHold = SEHold(source.readString() ?: "", source.readInt() != 0, source.readString(), source.readString(), source.readString() ?: "")
            override fun newArray(size: Int): Array<SEHold?> = arrayOfNulls(size)
        }
    }

    class Deserializer : ResponseDeserializable<SEHold> {
        override fun deserialize(content: String): SEHold? {
            return parse(content)
        }

        /**
         * Expects the holds under data.lockHolds. An entry that fails parse is skipped, so three
         * entries with one lacking lockUUID give a list of two. A missing data or lockHolds key,
         * or an element that is not an object, makes the whole result null.
         */
        fun deserializeArray(content: String) : List<SEHold>? {
            return try {
                val holds = ArrayList<SEHold>()

                val jsonObject = JSONObject(content).getJSONObject("data")
                val jsonArray = jsonObject.getJSONArray("lockHolds")

                jsonArray.let { jsonArray->
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.get(i) as JSONObject
                        SEHold.parse(jsonObject)?. let {
                            holds.add(it)
                        }
                    }
                }

                holds
            } catch (exception : Exception) {
                exception.printStackTrace()
                null
            }
        }
    }

    /**
     * Uses a new DateFormatHelper on each call, and endDate works the same way.
     */
    fun startDate() : Date? {
        val dateFormat = DateFormatHelper()
        return dateFormat.date(startTime, true)
    }

    fun endDate() : Date? {
        val dateFormat = DateFormatHelper()
        return dateFormat.date(endTime, true)
    }

    /** Property form of isInFuture(). */
    @get:JvmName("isInFutureValue")
    val isInFuture: Boolean
        get() = isInFuture()

    /**
     * The property getter would share this JVM name, which is why that getter is renamed. Returns
     * false when startTime gives no date.
     */
    fun isInFuture() : Boolean {
        val startDate = this.startDate() ?: return false

        return startDate > Date()
    }

    /**
     * Both dates must parse, and now must lie strictly between them. With start 10:00 and end
     * 12:00, 11:00 is active, while a hold with no end date is never active.
     */
    fun isActive() : Boolean {
        val startDate = this.startDate() ?: return false
        val endDate = this.endDate() ?: return false

        return startDate < Date() && endDate > Date()
    }

    // A hold with this fixed end time has no real end.
    fun isIndefinite() : Boolean {
        // Compares the raw string exactly, so the same instant written in another format does not
        // count.
        return endTime == "2038-01-01T07:00:00Z"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uuid)
        writeInt((if (commandSent) 1 else 0))
        writeString(endTime)
        writeString(startTime)
        writeString(lockUUID)
    }
}
