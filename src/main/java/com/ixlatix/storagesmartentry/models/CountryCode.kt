/*
 * Holds one country entry (name, ISO-style code and dial code) and builds one entry or an array of
 * them from JSON text with Gson. Malformed JSON is logged and turned into null rather than thrown.
 */
package com.ixlatix.storagesmartentry.models

import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.controllers.JsonLoader

data class CountryCode (
        val name: String,
        val code: String,
        val dial_code: String
        ) {

    companion object {
        /**
         * The log tag is taken from JsonLoader's class name, so failures here show under that tag.
         */
        val TAG: String = JsonLoader::class.java.simpleName
    }

    /**
     * Implements Fuel's ResponseDeserializable, so it can be handed to a Fuel request to parse the
     * response body as a single object.
     */
    class Deserializer : ResponseDeserializable<CountryCode> {
        override fun deserialize(content: String): CountryCode? {
            return try {
                Gson().fromJson(content, CountryCode::class.java)
            } catch (e: JsonSyntaxException) {
                Log.e(TAG, "Exception", e)
                null
            }
        }

        /**
         * Expects a top-level JSON array; Gson matches JSON keys to field names exactly, so the
         * dial code must arrive as dial_code.
         */
        fun deserializeArray(content: String): Array<CountryCode>? {
            return try {
                Gson().fromJson(content, Array<CountryCode>::class.java)
            } catch (e: JsonSyntaxException) {
                Log.e(TAG, "Exception", e)
                null
            }
        }
    }
}
