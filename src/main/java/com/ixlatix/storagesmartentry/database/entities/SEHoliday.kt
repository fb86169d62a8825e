/*
 * Describes holidays received as JSON and kept in a Room table, each with a name and optional
 * date, start and end strings. The Deserializer builds lists either from raw array text or from an
 * already parsed JSONArray, both through the private parse. The stored strings become Date values
 * only when date, startTime or endTime is called.
 */
package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * As a data class, only the four constructor values take part in equals, hashCode and toString,
 * and the generated id does not.
 */
@Entity(tableName = SEHoliday.TABLE_NAME)
data class SEHoliday(val name: String, val dateString : String?, val endTimeString: String?, val startTimeString: String?) {
    /** Row key only: holidays are replaced as a whole list. */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    companion object {
        const val TABLE_NAME = "seholiday";

        /**
         * Only name is required, and its absence throws JSONException and gives null. Missing date
         * or time fields are left to the optional lookup.
         */
        private fun parse(jsonObject: JSONObject): SEHoliday? {
            return try {
                val date = jsonObject.getOptionalString("date")
                val endTime = jsonObject.getOptionalString("endTime")
                val startTime = jsonObject.getOptionalString("startTime")
                val name = jsonObject.getString("name")

                SEHoliday(name, date, endTime, startTime)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        private fun parse(content : String) : SEHoliday? {
            return try {
                val jsonObject = JSONObject(content)
                parse(jsonObject)
            } catch (e : JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }
    }

    class Deserializer : ResponseDeserializable<SEHoliday> {
        override fun deserialize(content: String): SEHoliday? {
            return parse(content)
        }

        /**
         * Entries that fail parse are dropped. An element that is not an object raises
         * ClassCastException, and the whole list becomes null.
         */
        fun deserializeList(jsonArray: JSONArray) : List<SEHoliday>? {
            return try {
                val events = ArrayList<SEHoliday>()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.get(i) as JSONObject
                    SEHoliday.parse(jsonObject)?. let {
                        events.add(it)
                    }
                }
                events
            } catch (exception : Exception) {
                exception.printStackTrace()
                null
            }
        }

        /**
         * Works like the JSONArray overload after first parsing content as a top-level array. Text
         * that is not a JSON array also gives null.
         */
        fun deserializeList(content: String) : List<SEHoliday>? {
            return try {
                val events = ArrayList<SEHoliday>()

                val jsonArray = JSONArray(content)

                jsonArray.let { jsonArray->
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.get(i) as JSONObject
                        SEHoliday.parse(jsonObject)?. let {
                            events.add(it)
                        }
                    }
                }

                events
            } catch (exception : Exception) {
                exception.printStackTrace()
                null
            }
        }
    }

    fun date(): Date? {
        return this.dateString?.let { date->
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
            formatter.parse(date)
        }
    }

    fun startTime(): Date? {
        return this.startTimeString?.let { date->
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
            formatter.parse(date)
        }
    }

    fun endTime(): Date? {
        return this.endTimeString?.let { date->
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())
            formatter.parse(date)
        }
    }
}
