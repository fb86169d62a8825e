/*
 * Presents one SEAccessCode as display text. Every property is read fresh from the entity on each
 * access, and the state key is turned into a localized label by one shared helper.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper

class SEAccessCodeViewModel (private val accessCode: SEAccessCode, val context: Context)
{

    /**
     * Example: code "1234" in state "active" gives "1234 - " followed by the active label. An
     * unknown state leaves just "1234 - ".
     */
    val name: String
        get() { return accessCode.code + " - " + this.stringForState(accessCode.state) }

    val details: String
        get() {
            return accessCode.userName ?: ""
        }

    val icon: Drawable?
        get()
        {
            return context.getDrawableHelper(R.drawable.access_code)
        }

    /**
     * The JVM name avoids a clash with the explicit getState() at the end.
     */
    @get:JvmName("stateValue")
    val state: String
        get() { return stringForState(accessCode.state) }

    /**
     * Null or unlisted states are logged at debug level and give "".
     */
    private fun stringForState(state: String?): String {

        when (state)
        {
            "active"    -> return context.getString(R.string.active)
            "pending"   -> return context.getString(R.string.pending)
            "removing"  -> return context.getString(R.string.removing)
            "setup"     -> return context.getString(R.string.setup)
            "removed"   -> return context.getString(R.string.removed)
        }

        Log.d("SEACCESSCODE", "unhandled state: " + state)
        return ""
    }

    // Callers use the getter form too.
    fun getState(): String = state
}
