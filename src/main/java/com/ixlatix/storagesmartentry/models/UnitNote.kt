/*
 * Models a note record that moves three ways: across Android components as a Parcelable, out to
 * JSON through toDict, and in from response text through the nested Deserializer. Both ways of
 * reading text go through the companion's private parse(JSONObject). That method requires
 * createdDate and noteUUID and treats every other field as optional. The parcel constructor and
 * writeToParcel must keep the same field order, because Parcel values are read back by position.
 */
package com.ixlatix.storagesmartentry.models

import android.os.Parcel
import android.os.Parcelable
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class UnitNote(
  val createdDateString: String,
  val noteUUID: String,
  val dueDateString: String?,
  val assignedUserName: String?,
  val createdByName: String?,
  val createdByUUID: String?,
  val description: String?,
  val heading: String?,
  val unitName: String?,
  val unitUUID: String?,
  val userUUID: String?,
  val createdByTenant: Boolean,
  var imageURL: String?
) : Parcelable {
	/**
	 * Reads values in exactly the order writeToParcel wrote them. The first two use non-null
	 * assertions because createdDateString and noteUUID are non-nullable, so a parcel that lacks
	 * them throws.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readInt() != 0,
		parcel.readString()
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(createdDateString)
		parcel.writeString(noteUUID)
		parcel.writeString(dueDateString)
		parcel.writeString(assignedUserName)
		parcel.writeString(createdByName)
		parcel.writeString(createdByUUID)
		parcel.writeString(description)
		parcel.writeString(heading)
		parcel.writeString(unitName)
		parcel.writeString(unitUUID)
		parcel.writeString(userUUID)
		// The flag is stored as an int, 1 for true and 0 for false, to match the readInt() != 0
		// check in the parcel constructor.
		parcel.writeInt(if (createdByTenant) 1 else 0)
		parcel.writeString(imageURL)
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	override fun describeContents(): Int {
		return 0
	}

	fun createdDate(): Date? {
		return DateFormatHelper().date(createdDateString)
	}

	fun dueDate(): Date? {
		return DateFormatHelper().date(dueDateString)
	}

	/**
	 * Writes JSON using the server key names, some of which differ from the property names:
	 * createdDateString goes under createdDate and assignedUserName under assignedUser. Null
	 * optional fields are left out rather than written as JSON null, and createdByTenant and
	 * imageURL are not written.
	 */
	fun toDict(): JSONObject {
		val obj = JSONObject()
		obj.put("createdDate", createdDateString)
		obj.put("noteUUID", noteUUID)
		dueDateString?.let { obj.put("dueDate", dueDateString) }
		assignedUserName?.let { obj.put("assignedUser", assignedUserName) }
		createdByName?.let { obj.put("createdByName", createdByName) }
		createdByUUID?.let { obj.put("createdByUUID", createdByUUID) }
		description?.let { obj.put("description", description) }
		heading?.let { obj.put("heading", heading) }
		unitName?.let { obj.put("unitName", unitName) }
		unitUUID?.let { obj.put("unitUUID", unitUUID) }
		userUUID?.let { obj.put("userUUID", userUUID) }
		return obj
	}

	companion object CREATOR : Parcelable.Creator<UnitNote> {
		override fun createFromParcel(parcel: Parcel): UnitNote {
			return UnitNote(parcel)
		}

		override fun newArray(size: Int): Array<UnitNote?> {
			return arrayOfNulls(size)
		}

		/**
		 * Returns null after printing the stack trace when createdDate or noteUUID is missing,
		 * because getString throws JSONException for those keys. A missing createdByTenant becomes
		 * false.
		 */
		private fun parse(jsonObject: JSONObject): UnitNote? {
			try {
				val createdDate = jsonObject.getString("createdDate")
				val noteUUID = jsonObject.getString("noteUUID")
				val dueDate = jsonObject.getOptionalString("dueDate")
				val assignedUserName = jsonObject.getOptionalString("assignedUser")
				val createdByName = jsonObject.getOptionalString("createdByName")
				val createdByUUID = jsonObject.getOptionalString("createdByUUID")
				val description = jsonObject.getOptionalString("description")
				val heading = jsonObject.getOptionalString("heading")
				val unitName = jsonObject.getOptionalString("unitName")
				val unitUUID = jsonObject.getOptionalString("unitUUID")
				val userUUID = jsonObject.getOptionalString("userUUID")
				val imageURL = jsonObject.getOptionalString("imageURL")
				val createdByTenant = jsonObject.getOptionalBoolean("createdByTenant") ?: false

				return UnitNote(createdDate, noteUUID, dueDate, assignedUserName,
					createdByName, createdByUUID, description, heading, unitName,
					unitUUID, userUUID, createdByTenant, imageURL)
			} catch (e: JSONException) {
				e.printStackTrace()
			}

			return null
		}

		/**
		 * Returns null when the text is not a JSON object.
		 */
		private fun parse(content: String): UnitNote? {
			try {
				val jsonObject = JSONObject(content)
				return parse(jsonObject)
			} catch (e: JSONException) {
				e.printStackTrace()
			}

			return null
		}
	}

	class Deserializer : ResponseDeserializable<UnitNote> {
		override fun deserialize(content: String): UnitNote? {
			return parse(content)
		}

		/**
		 * Parses a JSON array of note objects and skips any element that parse rejects. Any other
		 * failure throws and discards the whole result, returning null; examples are malformed
		 * text or an element that is not an object, which causes a ClassCastException. An empty
		 * array gives an empty list.
		 */
		fun deserializeList(content: String): List<UnitNote>? {
			try {
				val list = mutableListOf<UnitNote>()
				val jsonArray = JSONArray(content)
				for (index in 0 until jsonArray.length()) {
					val jsonObject = jsonArray.get(index) as JSONObject
					val note = parse(jsonObject)
					note?.let { list.add(it) }
				}

				return list
			} catch (e: Exception) {
				e.printStackTrace()
			}

			return null
		}
	}
}
