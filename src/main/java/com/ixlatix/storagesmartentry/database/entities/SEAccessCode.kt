/*
 * Models an access code as a Room row in the accessCodes table that can also be passed between
 * Android components as a Parcelable. Server JSON enters through Deserializer.deserializeArray,
 * which hands each element to the private parse. parse builds the object from the top-level
 * fields, then fills the user and unit fields through parseUser and parseUnit. writeToParcel and
 * CREATOR must handle the same nine strings in constructor order, and the date helpers turn the
 * stored date strings back into Date values on demand.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonObject
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * uuid is the primary key and the only field that cannot be null; the other fields start as null
 * or empty and are filled by parsing.
 */
@Entity(tableName = SEAccessCode.TABLE_NAME)
class SEAccessCode(
    @PrimaryKey
    var uuid:String,
    var code:String? = null,
    var state:String? = null,
    var unitName:String? = null,
    var unitUUID:String? = null,
    var userName:String? = null,
    var userUUID:String? = "",
    var createdDateString:String? = "",

    var updatedDateString:String? = "") : Parcelable  {

    /**
     * Builds userName from firstName and lastName, each defaulting to empty; the surname is
     * appended only when non-empty, and double spaces collapse to one, so "Ann " with "Lee" gives
     * "Ann Lee". A null object leaves every user field unchanged.
     */
    fun parseUser(jsonObject: JSONObject?) {
        jsonObject?.let {
            var firstName = getOptionalString(jsonObject,"firstName") ?: ""
            var lastName = getOptionalString(jsonObject,"lastName") ?: ""

            userName = firstName

            if (lastName != "") {
                val result = "$firstName $lastName".replace("  ", " ")
                userName = result
            }

            // userUUID is overwritten with the user's uuid, which becomes null when that key is
            // absent.
            val result = getOptionalString(jsonObject,"uuid")
            userUUID = result
        }
    }

    fun parseUnit(jsonObject: JSONObject?) {
        jsonObject?.let {
            unitName = getOptionalString(jsonObject,"name")
            unitUUID = getOptionalString(jsonObject,"unitUUID")
        }
    }

    /**
     * Parsed again from createdDateString on every call, so changing that string changes the
     * result; updatedDate works the same way.
     */
    fun createdDate() : Date? {
        val dateFormatHelper = DateFormatHelper()
        return dateFormatHelper.date(createdDateString, true)
    }

    fun updatedDate() : Date? {
        val dateFormatHelper = DateFormatHelper()
        return dateFormatHelper.date(updatedDateString, true)
    }

    companion object {
        const val TABLE_NAME = "accessCodes"

        val TAG: String = JsonLoader::class.java.simpleName

        /**
         * accessCodeUUID is required because it becomes the primary key; userName and the unit
         * fields start as null and userUUID as empty until parseUser and parseUnit fill them from
         * the nested objects, when present.
         */
        private fun parse(jsonObject: JSONObject): SEAccessCode? {
            try {
                val uuid = jsonObject.getString("accessCodeUUID")
                val code = getOptionalString(jsonObject, "accessCode")
                val state = getOptionalString(jsonObject, "state")
                val createdDate = getOptionalString(jsonObject, "createdDate")
                val updatedDate = getOptionalString(jsonObject, "updatedDate")

                val accessCode = SEAccessCode(uuid,code,state,null,null,null,"",createdDate,updatedDate)
                accessCode.parseUser(getOptionalJsonObject(jsonObject, "user"))
                accessCode.parseUnit(getOptionalJsonObject(jsonObject, "unit"))

                return accessCode

            } catch (jsonSyntaxException: JsonSyntaxException) {
                jsonSyntaxException.printStackTrace()
            }
            return null
        }

        private fun parse(content: String): SEAccessCode? {
            try {
                val json = JSONObject(content)
                return parse(json)
            } catch (jsonSyntaxException: JsonSyntaxException) {
                jsonSyntaxException.printStackTrace()
            }
            return null
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SEAccessCode> = object : Parcelable.Creator<SEAccessCode> {
            // Reads the nine strings in the exact order writeToParcel writes them; the first,
            // uuid, is asserted non-null.
            override fun createFromParcel(parcel: Parcel): SEAccessCode {
                return SEAccessCode(
                    parcel.readString()!!,parcel.readString(),parcel.readString(), parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<SEAccessCode?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Deserializer : ResponseDeserializable<SEAccessCode> {

        /**
         * Skips entries whose parse returns null, but any exception, such as an element that is
         * not a JSONObject, discards the whole list and returns null.
         */
        fun deserializeArray(jsonArray: JSONArray): List<SEAccessCode>? {
            try {
                val codes = ArrayList<SEAccessCode>()

                for (i in 0 until jsonArray.length()) {
                    val codeJson = jsonArray.get(i) as JSONObject
                    val code = SEAccessCode.parse(codeJson)
                    code?.let {
                        codes.add(code)
                    }
                }

                return codes
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid)
        dest.writeString(code)
        dest.writeString(state)
        dest.writeString(unitName)
        dest.writeString(unitUUID)
        dest.writeString(userName)
        dest.writeString(userUUID)
        dest.writeString(createdDateString)
        dest.writeString(updatedDateString)
    }
}
