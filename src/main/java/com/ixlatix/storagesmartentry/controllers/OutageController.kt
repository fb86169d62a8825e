/*
 * Holds an app-wide outage flag, and each update broadcasts an "outageChanged" intent after the
 * flag is set, so receivers see the new value.
 */
package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import android.content.Intent
import android.util.Log

object OutageController {
    var outageOn = false

    fun updateOutageOn(context: Context, on: Boolean) {
        this.outageOn = on

        val intent = Intent()
        intent.action = "outageChanged"
        context.sendBroadcast(intent)
        Log.d("OUTAGE", "Sending broadcast")
    }
}
