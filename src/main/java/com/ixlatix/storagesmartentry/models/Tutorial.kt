/*
 * Models a feature tutorial parsed from JSON and decides whether it should be shown. The
 * Deserializer reads either a single tutorial object or an envelope of the form
 * {"data":{"featureData":[...]}}, and maps the server's key names onto the constructor fields.
 * shouldShow then filters a tutorial through the feature flag and permission helpers, and an empty
 * flag or permission string skips that check.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import android.os.Parcelable
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonSyntaxException
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class Tutorial (
        val description: String,
        val title: String,
        val gifUrl: String,
        val featureFlag: String,
        val uuid: String,
        val permission: String,
        val embeddedHTML: String
) : Parcelable {

    companion object {

        /**
         * All seven keys are required. A missing key makes getString throw JSONException, which
         * this catch does not handle, so the exception reaches the caller.
         */
        private fun parse(jsonObject: JSONObject): Tutorial? {
            return try {
                val description = jsonObject.getString("featureDescription")
                val title = jsonObject.getString("featureTitle")
                val gifUrl = jsonObject.getString("gifLinkApp")
                val featureFlag = jsonObject.getString("featureflag")
                val uuid = jsonObject.getString("tutorialUUID")
                val permission = jsonObject.getString("permission")
                val embeddedHTML = jsonObject.getString("embeddedHTML")

                Tutorial(description,title,gifUrl,featureFlag,uuid,permission,embeddedHTML)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Returns null when the text is not a JSON object or when any of the seven keys is
         * missing.
         */
        private fun parse(content: String): Tutorial? {
            return try {
                parse(JSONObject(content))
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
    }

    fun shouldShow(context: Context): Boolean{
        var shouldShow = true

        // An empty flag string means no flag is required.
        if (shouldShow && featureFlag != "") {
            val featureFlagHelper = FeatureFlagHelper(context)
            shouldShow = featureFlagHelper.has(featureFlag)
        }

        // The permission check runs even when the feature flag already hid the tutorial
        if (permission != "") {
            val permissionHelper = PermissionHelper(context)
            // Both checks must pass, so a false result from the flag check stays false whatever
            // the permission helper returns.
            shouldShow = permissionHelper.has(permission) && shouldShow
        }

        return shouldShow
    }

    class Deserializer : ResponseDeserializable<Tutorial> {
        override fun deserialize(content: String): Tutorial? = Tutorial.parse(content)

        fun deserializeArray(content: String): List<Tutorial>? {
            // Any failure drops the whole list and returns null. This includes a missing data or
            // featureData key, an array element that is not an object (the cast throws), and a
            // tutorial with a missing key. An empty array returns an empty list.
            try {
                val tutorials: MutableList<Tutorial> = mutableListOf()
                val json = JSONObject(content)
                val featureData = json.getJSONObject("data").getJSONArray("featureData")

                for (i in 0 until featureData.length()) {
                    val tutorial = Tutorial.parse(featureData.get(i) as JSONObject)
                    // Only skips an element when parse returns null, which does not happen for a
                    // JSONObject element because its key errors throw instead.
                    if (tutorial != null) {
                        tutorials.add(tutorial)
                    }
                }

                return tutorials
            }catch (e: Exception){
                Log.d("TUTORIAL","Exception: $e")
                return null
            }
        }
    }
}
