/*
 * Supplies Room with static converters that store enums as their constant names and lists as Gson
 * JSON text. Each pair must round-trip, so what a from method writes must be accepted by the
 * matching to method when the row is read. Null enums are written as a default name. JSON reads
 * return an empty list for null or unparsable text. Most enum reads use valueOf, which throws on a
 * name the enum lacks.
 */
package com.ixlatix.storagesmartentry.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.ActivityType
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.HardwareState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.UnlockMethod
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType
import com.ixlatix.storagesmartentry.models.SiteHours
import java.util.Locale

class Converters {
    companion object {
        val TAG = Converters::class.java.simpleName

        /**
         * A null value is stored as "Rentable", so it reads back through valueOf as the Rentable
         * constant.
         */
        @TypeConverter
        @JvmStatic
        fun fromAccessType(value: AccessType?): String = value?.name ?: "Rentable"

        @TypeConverter
        @JvmStatic
        fun toAccessType(value: String): AccessType = AccessType.valueOf(value)


        /**
         * A null state is stored as Vacant and reads back as RentalState.Vacant.
         */
        @TypeConverter
        @JvmStatic
        fun fromRentalState(value: RentalState?): String = value?.name ?: RentalState.Vacant.name

        @TypeConverter
        @JvmStatic
        fun toRentalState(value: String): RentalState = RentalState.valueOf(value)


        /**
         * A null value is stored as the lowercase word "unit", not as a constant name.
         */
        @TypeConverter
        @JvmStatic
        fun fromHardwareType(value: HardwareType?): String =  value?.name ?: "unit"

        /**
         * The "unit" written for null maps straight to HardwareType.Unit. Any other text, such as
         * a stored constant name, is lowercased and handed to HardwareType.fromString.
         */
        @TypeConverter
        @JvmStatic
        fun toHardwareType(value: String): HardwareType = when(value) {
            "unit" -> HardwareType.Unit
            else -> HardwareType.fromString(value.lowercase(Locale.getDefault()))
        }


        @TypeConverter
        @JvmStatic
        fun fromHardwareState(value: HardwareState?): String =  value?.name ?: "none"

        /**
         * The "none" written for null maps to None. Other text must match a constant name exactly,
         * or valueOf throws.
         */
        @TypeConverter
        @JvmStatic
        fun toHardwareState(value: String): HardwareState = when(value) {
            "none" -> HardwareState.None
            else -> HardwareState.valueOf(value)
        }


        /**
         * A null value is stored as "None", which toActivityType passes to valueOf, so
         * ActivityType needs a None constant for these rows to load.
         */
        @TypeConverter
        @JvmStatic
        fun fromActivityType(value: ActivityType?): String =  value?.name ?: "None"


        @TypeConverter
        @JvmStatic
        fun toActivityType(value: String): ActivityType = ActivityType.valueOf(value)


        /**
         * This method and the UnlockMethod and layer-type converters below take non-null values,
         * so no default name is written for them.
         */
        @TypeConverter
        @JvmStatic
        fun fromConnectionState(value: ConnectionState): String = value.name

        @TypeConverter
        @JvmStatic
        fun toConnectionState(value: String): ConnectionState = ConnectionState.valueOf(value)


        @TypeConverter
        @JvmStatic
        fun fromUnlockMethod(value: UnlockMethod): String = value.name

        @TypeConverter
        @JvmStatic
        fun toUnlockMethod(value: String): UnlockMethod = UnlockMethod.valueOf(value)


        /**
         * Gson writes the text "null" for a null list, and jsonToList turns that back into an
         * empty list.
         */
        @TypeConverter
        @JvmStatic
        fun listToJson(value: List<SiteHours>?): String? = Gson().toJson(value)

        @TypeConverter
        @JvmStatic
        fun jsonToList(value: String?): List<SiteHours> {
            // A NULL column gives an empty list, never null.
            if(value == null) {
                return emptyList()
            }


            var list: List<SiteHours> = emptyList()

            // Malformed JSON is swallowed, and so is the text "null", where fromJson returns null
            // and toList then throws. Either way the empty list is returned.
            try {
                list = Gson().fromJson(value, Array<SiteHours>::class.java).toList()
            } catch (ignored: Exception) {

            }

            return list
        }


        /**
         * An empty list is stored as "[]", which reads back as an empty list.
         */
        @TypeConverter
        @JvmStatic
        fun intListToJson(value: List<Int>): String = Gson().toJson(value)

        @TypeConverter
        @JvmStatic
        fun jsonToIntList(value: String?): List<Int> {
            if(value == null) {
                return emptyList()
            }

            var list: List<Int> = emptyList()

            // Same fallback as jsonToList: "[1,2]" gives [1, 2], while "abc" gives an empty list.
            try {
                list = Gson().fromJson(value, Array<Int>::class.java).toList()
            } catch (ignored: Exception) { }

            return list
        }


        @TypeConverter
        @JvmStatic
        fun stringListToJson(value: List<String>): String = Gson().toJson(value)

        @TypeConverter
        @JvmStatic
        fun jsonToStringList(value: String?): List<String> {
            if(value == null) {
                return emptyList()
            }

            var list: List<String> = emptyList()

            try {
                // As with the other list readers, "[\"a\"]" gives ["a"], and unparsable text gives
                // an empty list.
                list = Gson().fromJson(value, Array<String>::class.java).toList()
            } catch (ignored: Exception) {

            }

            return list
        }

        @TypeConverter
        @JvmStatic
        fun fromLayerType(value: SiteMapLayerType): String = value.name

        /**
         * Any text that is not a SiteMapLayerType constant name makes valueOf throw.
         */
        @TypeConverter
        @JvmStatic
        fun toLayerType(value: String): SiteMapLayerType = SiteMapLayerType.valueOf(value)
    }
}
