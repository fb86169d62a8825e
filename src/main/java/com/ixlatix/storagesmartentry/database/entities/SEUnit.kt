/*
 * SEUnit is a Room row for the "units" table and a Parcelable that can be built from server JSON.
 * Deserializer.deserializeArray walks the response's data.units array and hands each object to
 * parse(JSONObject). parse picks the icon from the first lock, maps wire strings to enums and
 * reads the owning user from a nested "User" object. zoneUUIDs and zoneIds are @Ignore, so they
 * are not stored in the row; createCrossReferences turns zoneUUIDs into UnitZoneRef rows instead.
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package com.ixlatix.storagesmartentry.database.entities

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The uuid column is both the primary key and a unique index.
 */
@Entity(tableName = SEUnit.TABLE_NAME,  indices = [Index(value = ["uuid"], unique  = true)])
class SEUnit(
    @PrimaryKey
    var uuid: String = "",

    var accessType: AccessType = AccessType.Rentable,
    var activeUnitUUID: String = "",
    var activeUnitId: Int = 0,

    var area: Float = 0f,
    var details: String = "",

    var iconType: HardwareType = HardwareType.Unit,

    var lastUpdateTime: Long = 0L,
    var useCount: Int = 0,
    var userUUID: String = "",
    var userId: Int = 0,

    @SerializedName("detailsDepth")
    var length: Float = 0f,

    @SerializedName("name")
    var name: String = "",
    var notes: String? = "",

    @SerializedName("detailsPrice")
    var price: Float = 0f,

    var rentalState: RentalState? = RentalState.Vacant,
    @SerializedName("detailsWidth")
    var width: Float = 0f,
    var shareWManagers: Boolean = false,
    var demoMode: Boolean = false,

    @Ignore
    var zoneUUIDs: List<String> = emptyList(),
    @Ignore
    var zoneIds: List<Int> = emptyList(),
    var isExit: Boolean = false
): Parcelable {

    companion object {
        const val TABLE_NAME = "units"

        /**
         * The tag is taken from JsonLoader's class name, so log lines from this class appear under
         * that tag.
         */
        val TAG: String = JsonLoader::class.java.simpleName

        @JvmField
        val CREATOR = object: Parcelable.Creator<SEUnit> {
            override fun createFromParcel(source: Parcel): SEUnit {
                // The arguments are positional in constructor order and must follow
                // writeToParcel's write order exactly. Only notes is read as a nullable string.
                // For rentalState, a leading 0 means null and a 1 means an enum name follows.
                // Booleans are read back from ints, where any value other than 0 means true.
                return SEUnit(
                    source.readString()!!,
                    AccessType.valueOf(source.readString()!!),
                    source.readString()!!,
                    source.readInt(),
                    source.readFloat(),
                    source.readString()!!,
                    HardwareType.valueOf(source.readString()!!),
                    source.readLong(),
                    source.readInt(),
                    source.readString()!!,
                    source.readInt(),
                    source.readFloat(),
                    source.readString()!!,
                    source.readString(),
                    source.readFloat(),
                    if (source.readInt() == 0) null else RentalState.valueOf(source.readString()!!),
                    source.readFloat(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.createStringArrayList()!!,
                    MutableList(source.readInt()) {
                        // This reads the element count that writeToParcel wrote first, then that
                        // many ints; for example, 2, 7, 9 gives [7, 9].
                        source.readInt()
                    },
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<SEUnit?> {
                // Android uses this when it unparcels arrays of SEUnit.
                return arrayOfNulls(size)
            }

        }

        /**
         * Matching is exact and case-sensitive, and any unknown value falls back to Unit; for
         * example, "Gate" or "" yields HardwareType.Unit.
         */
        fun hardwareType(fromString: String): HardwareType {
            return when (fromString) {
                "unit" -> HardwareType.Unit
                "door" -> HardwareType.Door
                "gate" -> HardwareType.Gate
                "slidingdoor" -> HardwareType.Slidingdoor
                "manual" -> HardwareType.Manual
                "padlock" -> HardwareType.Padlock
                "elevator" -> HardwareType.Elevator
                "exitgate" -> HardwareType.ExitGate
                "repeater" -> HardwareType.Repeater
                "alarm" -> HardwareType.Alarm
                "demo" -> HardwareType.Demo
                "fob" -> HardwareType.Fob
                else -> HardwareType.Unit
            }
        }

        /**
         * This writes an "iconType" key into the caller's JSONObject before reading it. The catch
         * only covers Gson's JsonSyntaxException. A missing key or wrong type raises org.json's
         * JSONException or a ClassCastException, and that exception reaches the caller.
         */
        fun parse(unitData: JSONObject): SEUnit? {
            try {
                // Update hardware type
                val locks = unitData.getJSONArray("locks")
                val locksLength = locks.length()
                if (locksLength > 0) {
                    (locks[0] as? JSONObject)?.let { lock ->
                        unitData.put("iconType", if (lock.has("hwType")) lock.getString("hwType") else "unit")
                    }
                } else {
                    unitData.put("iconType", "unit")
                }
                return SEUnit().let { unit ->
                    unit.uuid = unitData.getString("uuid")
                    unit.name = unitData.getString("name")
                    unit.iconType = hardwareType(unitData.getString("iconType"))

                    // The value must already be a JSON string; the cast does not convert other
                    // types.
                    unit.accessType = unit.accessTypeFromString(unitData["accessType"] as String)
                    unit.details = unitData.getString("details")
                    // getDouble accepts a number or a numeric string, and the result is narrowed
                    // to Float. JSON "detailsDepth" becomes length.
                    unit.length = unitData.getDouble("detailsDepth").toFloat()
                    unit.width = unitData.getDouble("detailsWidth").toFloat()
                    unit.price = unitData.getDouble("detailsPrice").toFloat()

                    // Wire values such as "inuse" map through rentalStateFromString; for example,
                    // "inuse" becomes Rented.
                    unit.rentalState = unit.rentalStateFromString(unitData["rentalState"] as String)
                    unit.isExit = unitData.getBoolean("isExit")

                    // user
                    unit.userUUID = unit.parseUserUUID(unitData) ?: ""
                    unit.userId = unit.parseUserId(unitData) ?: 0
                    // This key is optional, and shareWManagers stays false when it is absent.
                    if (unitData.has("shareWManagers")) {
                        unit.shareWManagers = unitData.getBoolean("shareWManagers")
                    }

                    // Zones
                    unit.zoneUUIDs = if (unitData.opt("zoneUUIDs") as? JSONArray != null) {
                        val objs: ArrayList<Any> = ArrayList()
                        val uuids = unitData["zoneUUIDs"] as JSONArray
                        val uuidLength = uuids.length()
                        if (uuidLength > 0) {
                            for (x in 0 until uuidLength) {
                                val uuid = uuids[x] as String
                                objs.add(uuid)
                            }
                        }

                        // The cast is unchecked. The loop above only ever adds Strings.
                        objs as List<String>
                    } else {
                        ArrayList()
                    }

                    unit.zoneIds = if (unitData.opt("zoneIDs") as? JSONArray != null) {
                        val objs: ArrayList<Any> = ArrayList()
                        val ids = unitData["zoneIDs"] as JSONArray
                        val idLength = ids.length()
                        if (idLength > 0) {
                            for (x in 0 until idLength) {
                                val id = ids[x] as Int
                                objs.add(id)
                            }
                        }

                        objs as List<Int>
                    } else {
                        ArrayList()
                    }

                    // This return leaves parse itself, not just the let block.
                    return unit
                }
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * This overload takes raw text and is only reachable inside the companion.
         */
        private fun parse(content: String): SEUnit? {
            try {
                return parse(JSONObject(content))
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                return null
            }
        }
    }

    // Generic deserializer
    class Deserializer: ResponseDeserializable<SEUnit> {

        /**
         * The input is expected to look like {"data":{"units":[...]}}. Units for which parse
         * returns null are skipped. Any exception, including one from a single bad unit, is logged
         * and makes the whole call return null instead of a partial list.
         */
        fun deserializeArray(content: String): List<SEUnit>? {
            try {
                var units: MutableList<SEUnit> = ArrayList()
                val units_array = JSONObject(content).getJSONObject("data").getJSONArray("units")
                val length = units_array.length()
                if (length > 0) {
                    for (x in 0 until length) {
                        val unitData = units_array[x] as JSONObject
                        // This calls the companion's JSONObject overload.
                        SEUnit.parse(unitData)?.let { units.add(it) }
                    }
                }

                return units
            } catch (e: Exception) {
                Log.e("SEUNIT", e.toString());
            }
            return null
        }
    }

    /**
     * The mapping is exact and case-sensitive, and unknown strings become Rentable. The method
     * uses no instance state.
     */
    fun accessTypeFromString(type: String): AccessType {
        return when (type) {
            "shared" -> AccessType.Shared
            "rentable" -> AccessType.Rentable
            "site" -> AccessType.Site
            "zone" -> AccessType.Zone
            "service" -> AccessType.Service
            else -> AccessType.Rentable
        }
    }

    /**
     * Some server names differ from the enum names: "available" becomes Vacant and "inuse" becomes
     * Rented. Unknown values become Vacant.
     */
    private fun rentalStateFromString(state: String): RentalState {
        return when(state) {
            "gatelock" -> RentalState.Gatelock
            "corporate" -> RentalState.Corporate
            "available" -> RentalState.Vacant
            "repo" -> RentalState.Repo
            "inuse" -> RentalState.Rented
            "overlock" -> RentalState.Overlock
            "charity" -> RentalState.Charity
            "delinquent" -> RentalState.Delinquent
            "damaged" -> RentalState.Damaged
            "checkout" -> RentalState.Checkout
            "auction-smartentry" -> RentalState.AuctionSmartEntry
            "needscleaning" -> RentalState.Needscleaning
            else -> RentalState.Vacant
        }
    }

    /**
     * This reads User.uuid and logs the exception if "User" or "uuid" is missing.
     */
    private fun parseUserUUID(jsonObject: JSONObject): String? {
        return try {
            jsonObject.getJSONObject("User").getString("uuid")
        } catch (e:Exception) {
            Log.e(TAG, "Exception", e);
            null
        }
    }

    /**
     * This reads User.id in the same way, returning null on any failure.
     */
    private fun parseUserId(jsonObject: JSONObject): Int? {
        return try {
            jsonObject.getJSONObject("User").getInt("id")
        } catch (e:Exception) {
            Log.e(TAG, "Exception", e);
            null
        }
    }

    /**
     * Each zone UUID yields one ref holding a fresh random id, the zone UUID and this unit's uuid;
     * for example, two zones give two refs. zoneIds is not used here. Calling this again produces
     * new ref ids.
     */
    fun createCrossReferences(): List<UnitZoneRef> {
        if (zoneUUIDs.isEmpty()) {
            return emptyList()
        }

        return zoneUUIDs.map { zone ->
            UnitZoneRef(UUID.randomUUID().toString(), zone, uuid)
        }
    }

    /**
     * A return of 0 means no file descriptors are carried in the parcel.
     */
    override fun describeContents(): Int = 0
    /**
     * Changing the order or count of writes here requires the same change in
     * CREATOR.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uuid)
        dest.writeString(accessType.name)
        dest.writeString(activeUnitUUID)
        dest.writeInt(activeUnitId)
        dest.writeFloat(area)
        dest.writeString(details)
        dest.writeString(iconType.name)
        dest.writeLong(lastUpdateTime)
        dest.writeInt(useCount)
        dest.writeString(userUUID)
        dest.writeInt(userId)
        dest.writeFloat(length)
        dest.writeString(name)
        dest.writeString(notes)
        dest.writeFloat(price)
        // A presence flag precedes the name, so a null rentalState writes only 0.
        rentalState?.let {
            dest.writeInt(1)
            dest.writeString(it.name)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeFloat(width)
        dest.writeInt(if (shareWManagers) 1 else 0)
        dest.writeInt(if (demoMode) 1 else 0)
        // CREATOR reads this back with createStringArrayList.
        dest.writeStringList(zoneUUIDs)
        // The size is written first so that CREATOR knows how many ints to read.
        dest.writeInt(zoneIds.size)
        zoneIds.forEach { dest.writeInt(it) }
        dest.writeInt(if (isExit) 1 else 0)
    }

}
