/*
 * Models a release note as it arrives in JSON, and parses response text into one note or an array
 * of notes with Gson, logging and returning null when the JSON is malformed.
 */
package com.ixlatix.storagesmartentry.models

import android.util.Log

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper

import java.util.Date

data class ReleaseNote(
    val featureTitle: String,
    val featureDescription: String,
    val externalLink: String,
    val imageLink: String,
    val versionID: String,
    val releaseDate: String,
    val id: String) {

    /**
     * Falls back to the current time when releaseDate cannot be parsed by the helper. Read from
     * releaseDate each time, as Gson builds notes without running initializers.
     */
    val date: Date get() = DateFormatHelper().date(releaseDate) ?: Date()

    /**
     * Only JsonSyntaxException is caught, so any other Gson failure propagates to the caller.
     */
    class Deserializer: ResponseDeserializable<ReleaseNote> {
        override fun deserialize(content: String): ReleaseNote? {
            return try {
                Gson().fromJson(content, ReleaseNote::class.java)
            } catch(e: JsonSyntaxException) {
                Log.e(TAG, "Exception", e)
                null
            }
        }

        // Expects a top-level JSON array rather than a single object, and returns null on a syntax
        // error just as deserialize does.
        fun deserializeArray(content: String): Array<ReleaseNote>? {
            return try {
                Gson().fromJson(content, Array<ReleaseNote>::class.java)
            } catch(e: JsonSyntaxException) {
                Log.e(TAG, "Exception", e)
                null
            }
        }
    }

    companion object {
        /**
         * Log lines from both parse methods are tagged with JsonLoader's simple class name, not
         * this class's.
         */
        val TAG = JsonLoader::class.java.simpleName
    }
}
