/*
 * Exposes a country entry's dial code, name and flag for display, with each getter reading the
 * wrapped CountryCode on every call.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.models.CountryCode

class CountryCodeViewModel(private var countryCode: CountryCode, private var context: Context) {

    val dialCode: String?
        get() = countryCode.dial_code

    val flagImage: Drawable?
        get() {
            try {
                // Resource names are ASCII, so lowercase independently of the user's locale
                val pic = "${countryCode.code.lowercase()}_flag"
                val resId = context.resources.getIdentifier(pic, "drawable", context.packageName)
                return ContextCompat.getDrawable(context, resId)
            } catch (e: Exception) {
                Log.e(TAG, "Exception", e)
            }

            return null
        }

    val countryName: String?
        get() = countryCode.name

    companion object {
        val TAG: String = JsonLoader::class.java.simpleName
    }
}
