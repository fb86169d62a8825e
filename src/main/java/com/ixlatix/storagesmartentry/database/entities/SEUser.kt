/*
 * Models a user record that is stored in a Room table, passed between Android components as a
 * Parcelable, and built from JSON server replies. Every constructor field defaults to an empty
 * string or false, so each parser sets only the keys its JSON shape holds. writeToParcel and
 * CREATOR must read and write the same fields in the same order. The nested Deserializer has one
 * single-object parser and three list parsers, and each returns null when parsing throws.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONArray
import org.json.JSONObject

/**
 * The primary key is uuid, and deserializeUserArray never sets it, so records from that parser
 * keep the default empty uuid.
 */
@Entity(tableName = SEUser.TABLE_NAME)
class SEUser(
    @PrimaryKey
    var uuid: String = "",
    var email: String = "",
    var firstName: String = "",
    var lastName: String = "",
    var phone: String = "",
    var demoMode: Boolean = false,
    var onSiteUUID: String = "",
    var onSiteUpdated: String = "",
    var isTenant: Boolean = false
) : Parcelable {

    companion object {
        const val TABLE_NAME = "users"

        @JvmField
        val CREATOR: Parcelable.Creator<SEUser> = object : Parcelable.Creator<SEUser> {
            override fun createFromParcel(parcel: Parcel): SEUser = SEUser(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
            )
            override fun newArray(size: Int): Array<SEUser?> = arrayOfNulls(size)
        }

        /**
         * The tag comes from JsonLoader, not SEUser, so this class's parse errors are logged under
         * that class's name.
         */
        val TAG = JsonLoader::class.java.simpleName
    }

    /** Property form of getFullName(). */
    @get:JvmName("fullNameValue")
    val fullName: String
        get() = getFullName()

    /** Property form of getInitials(). */
    @get:JvmName("initialsValue")
    val initials: String
        get() = getInitials()

    /**
     * For example, "ann" and "lee" give "ANN LEE". An empty lastName leaves a trailing space, so
     * "ann" and "" give "ANN ".
     */
    fun getFullName(): String {
        return (firstName + " " + lastName).uppercase()
    }

    /**
     * Worked cases: an empty firstName gives "", and ("a", "") gives "A". ("anna", "") takes the
     * first two letters and gives "AN", while ("anna", "lee") gives "AL". The length check keeps
     * slice(0..1) from going out of range on a one-letter name.
     */
    fun getInitials(): String {
        if(firstName.isEmpty()) {
            return ""
        }
        if(lastName.isEmpty()) {
            if(firstName.length < 2) {
                return firstName.first().uppercaseChar().toString()
            }
            return firstName.slice(0..1).uppercase()
        }
        return firstName.first().uppercaseChar().toString() + lastName.first().uppercaseChar()
    }

    /**
     * Booleans are written as 1 or 0 ints because CREATOR decodes them with readInt() != 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(uuid)
        writeString(email)
        writeString(firstName)
        writeString(lastName)
        writeString(phone)
        writeInt((if(demoMode) 1 else 0))
        writeString(onSiteUUID)
        writeString(onSiteUpdated)
        writeInt((if(isTenant) 1 else 0))
    }

    class Deserializer : ResponseDeserializable<SEUser> {
        /**
         * Fuel passes the response body as text. getString throws JSONException when a required
         * key is missing, and the catch then leaves reply null. demoMode and isTenant are not read
         * from the JSON, so they stay false.
         */
        override fun deserialize(content: String): SEUser? {
            var reply: SEUser? = null
            try {
                val userJSON = JSONObject(content)
                // "onSite" is the uuid of the site the user is on; a missing one is stored as the string "-1".
                reply = SEUser(
                        uuid = userJSON.getString("uuid"),
                        email = userJSON.getString("email"),
                        phone = userJSON.getString("phone"),
                        firstName = userJSON.getString("firstName"),
                        lastName = userJSON.getString("lastName"),
                        onSiteUUID = userJSON.getOptionalString("onSite") ?: "-1",
                        onSiteUpdated = userJSON.getOptionalString("onSiteUpdated") ?: ""
                )
                Log.d("USERPARSE", "there was no error")
            } catch (exception: Exception) {
                Log.d("USERPARSE", "there was an error")
                Log.e(TAG, "Exception", exception)
            }
            return reply
        }

        /**
         * The array must hold flat user objects, and the same isTenant value is stamped on every
         * user. If any element fails, the whole result is null rather than a partial list.
         */
        fun deserializeArray(userArray: JSONArray, isTenant: Boolean): List<SEUser>? {
            var reply: MutableList<SEUser>? = null
            try {
                reply = mutableListOf<SEUser>()
                for (i in 0 until userArray.length()) {
                    val userJSON = userArray.getJSONObject(i)
                    reply.add(
                            SEUser(
                                    firstName = userJSON.getString("firstName"),
                                    lastName = userJSON.getString("lastName"),
                                    email = userJSON.getString("email"),
                                    phone = userJSON.getString("phone"),
                                    uuid = userJSON.getString("uuid"),
                                    onSiteUUID = userJSON.getOptionalString("onSite") ?: "-1",
                                    onSiteUpdated = userJSON.getOptionalString("onSiteUpdated")
                                            ?: "",
                                    isTenant = isTenant
                            )
                    )
                }
                Log.d("TAG", "USERS: ${reply.size}")
            } catch (exception: Exception) {
                Log.e(TAG, "Exception", exception)
                reply = null
            }
            return reply
        }

        /**
         * The expected shape is {"data": {"shares": [{"recipient": {...}}]}}. If an element is not
         * a JSONObject, the cast throws ClassCastException, which the catch turns into a null
         * result.
         */
        fun deserializeArray(content: String, isTenant: Boolean): List<SEUser>? {
            var reply: MutableList<SEUser>? = null
            try {
                reply = mutableListOf<SEUser>()
                val parentObj = JSONObject(content)
                val userArray = parentObj.getJSONObject("data").getJSONArray("shares")
                for (i in 0 until userArray.length()) {
                    val userJSON = (userArray.get(i) as JSONObject).getJSONObject("recipient")
                    val user = SEUser(
                            uuid = userJSON.getString("uuid"),
                            firstName = userJSON.getString("firstName"),
                            lastName = userJSON.getString("lastName"),
                            email = userJSON.getString("email"),
                            phone = userJSON.getString("phone"),
                            onSiteUpdated = parentObj.getOptionalString("onSiteUpdated")
                                    ?: "",
                            isTenant = isTenant,
                            onSiteUUID = userJSON.getOptionalString("onSite") ?: "-1"
                    )
                    // The recipient's own value replaces the one read from the parent object
                    user.onSiteUpdated = userJSON.getOptionalString("onSiteUpdated")
                            ?: ""
                    reply.add(user)
                }
                Log.d("TAG", "USERS: ${reply.size}")
            } catch (exception: Exception) {
                Log.e(TAG, "Exception", exception)
                reply = null
            }
            return reply
        }

        /**
         * The expected shape is {"data": {"units": [{"User": {...}}]}}. uuid is not read here.
         * onSiteUpdated comes only from the top-level object, so every user in the list shares
         * that one value.
         */
        fun deserializeUserArray(content: String, isTenant: Boolean): List<SEUser>? {
            var reply: MutableList<SEUser>? = null
            try {
                reply = mutableListOf<SEUser>()
                val parentObj = JSONObject(content)
                val userArray = parentObj.getJSONObject("data").getJSONArray("units")
                for (i in 0 until userArray.length()) {
                    val userJSON = (userArray.get(i) as JSONObject).getJSONObject("User")
                    reply.add(
                            SEUser(
                                    firstName = userJSON.getString("firstName"),
                                    lastName = userJSON.getString("lastName"),
                                    email = userJSON.getString("email"),
                                    phone = userJSON.getString("phone"),
                                    onSiteUUID = userJSON.getOptionalString("onSite") ?: "-1",
                                    onSiteUpdated = parentObj.getOptionalString("onSiteUpdated")
                                            ?: "",
                                    isTenant = isTenant
                            )
                    )
                }
            } catch (exception: Exception) {
                Log.d("API", "USER PARSE ERROR")
                Log.e(TAG, "Exception", exception)
                reply = null
            }
            return reply
        }
    }

    /**
     * Unlike getFullName, this keeps the original case, for example "Ann Lee".
     */
    fun nameString(): String {
        return "${this.firstName} ${this.lastName}"
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
