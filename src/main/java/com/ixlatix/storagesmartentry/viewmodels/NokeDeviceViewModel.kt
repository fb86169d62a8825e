/*
 * Wraps a NokeDevice from the library into display values for a device list row: name, version
 * text, signal icon, signal colour, signal text and text colour. Added devices show their name
 * with the MAC, and all others show only the MAC. The signal members all read device.rssi at call
 * time and treat 0 as having no reading. rssiDrawable and signalStrengthColor use the same
 * thresholds, so a change to one band should be made in both.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getColorHelper

class NokeDeviceViewModel(val device: NokeDevice, val context: Context) {

    val name: String
        get() = if (device.isAdded) {
            device.name + " (" + device.mac + ")"
        } else {
            device.mac
        }

    val detail: String
        get() = "Version: " + device.version

    /**
     * Bands are checked from strongest down, and the first match wins. Above -62 is max, above -66
     * high, above -72 medium, above -78 low, and -78 or lower is none. For example, -70 fails >
     * -66 but passes > -72, so it shows medium.
     */
    fun rssiDrawable(): Drawable? {
        val rssi = device.rssi

        if (rssi == 0) {
            return ContextCompat.getDrawable(context, R.drawable.signal_strength_none)
        } else if (rssi > -62) {
            return ContextCompat.getDrawable(context, R.drawable.signal_strength_max)
        } else if (rssi > -66) {
            return ContextCompat.getDrawable(context, R.drawable.signal_strength_high)
        } else if (rssi > -72) {
            return ContextCompat.getDrawable(context, R.drawable.signal_strength_medium)
        } else if (rssi > -78) {
            return ContextCompat.getDrawable(context, R.drawable.signal_strength_low)
        } else {
            return ContextCompat.getDrawable(context, R.drawable.signal_strength_none)
        }
    }

    /**
     * Uses the same bands as rssiDrawable: green above -62, yellow from -62 down to -71, and red
     * for -72 or lower or for 0. For example, -64 gives yellow and -75 gives red.
     */
    fun signalStrengthColor(): Int {
        val rssi = device.rssi

        if (rssi == 0) {
            return context.getColorHelper(R.color.nokeRed)
        } else if (rssi > -62) {
            return context.getColorHelper(R.color.unlockedGreen)
        } else if (rssi > -66) {
            return context.getColorHelper(R.color.warningYellow)
        } else if (rssi > -72) {
            return context.getColorHelper(R.color.warningYellow)
        } else if (rssi > -78) {
            return context.getColorHelper(R.color.nokeRed)
        } else {
            return context.getColorHelper(R.color.nokeRed)
        }
    }

    /**
     * A reading of 0 shows "-", matching the no-signal icon and the red colour.
     */
    fun rssiString(): String {
        if (device.rssi == 0) {
            return "-"
        }
        return device.rssi.toString()
    }

    /**
     * Added devices are blue so they stand out from unadded ones, which are black.
     */
    val textColor: Int
        get() = if (device.isAdded) {
            ContextCompat.getColor(context, R.color.nokeBlue)
        } else {
            ContextCompat.getColor(context, R.color.black)
        }

}
