/*
 * Wraps one QRLock entity together with a Context and turns its raw server fields into text and
 * icons for display. The name, unit name and mac are copied from the lock, while the access type
 * and device type are mapped to localized strings once, when the object is built. The image is
 * looked up by drawable name each time it is read. The companion object maps between server type
 * keys and localized labels without needing an instance, with serverString undoing displayString
 * for the same eleven keys.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.content.ContextCompat

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.database.entities.QRLock

class QRLockViewModel(val lock: QRLock, val context: Context)
{
    val name = lock.name
    val unitName = lock.unitName
    /**
     * Any value other than "rentable", including an unknown one, is shown with the site label.
     */
    val accessType = this.accessTypeDisplayString(lock.accessType)
    val mac = lock.mac
    /**
     * Renaming the JVM getter keeps the property from clashing with the explicit getDeviceType()
     * below, which would otherwise have the same JVM signature.
     */
    @get:JvmName("deviceTypeValue")
    val deviceType = this.displayString(lock.type)

    /**
     * This is worked out again on every read and not cached. It is null for an unknown type such
     * as "exitgate", whose else branch returns the still-null drawable, and for any lookup
     * failure.
     */
    val image : Drawable? get() {

        var drawable: Drawable? = null

        try {

            // Pick the drawable name for the lock type
            val iconString = when (lock.type) {
                "manual"        -> "manual_door_icon"
                "slidingdoor"   -> "sliding_door_icon"
                "sample"        -> "unit_icon"
                "padlock"       -> "padlock_icon"
                "repeater"      -> "repeater_icon"
                "elevator"      -> "elevator_icon"
                "demo"          -> "unit_icon"
                "door"          -> "manual_door_icon"
                "gate"          -> "gate_icon"
                "unit"          -> "unit_icon"
                "alarm"         -> "alarm_icon"
                else            -> return drawable
            }

            // If no drawable has this name, the id is 0, so loading it throws and the catch below
            // returns null.
            val resourceId = context.resources.getIdentifier(iconString, "drawable", context.packageName)

            drawable = ContextCompat.getDrawable(context, resourceId)

        } catch (e: Exception) {

            Log.e(TAG, "Exception", e)
            return null
        }

        return drawable

    }

    /**
     * Runs during construction, which works because context is a constructor property and is set
     * before the body's initializers.
     */
    private fun accessTypeDisplayString(fromString: String): String {

        return if (fromString == "rentable") { context.getString(R.string.rentable) }
        else { context.getString(R.string.site) }
    }

    /**
     * This is the non-null copy of the companion's mapping, used for the deviceType field. Keys it
     * does not list, such as "manual", give an empty string.
     */
    private fun displayString(fromServerKey: String): String {

        return when (fromServerKey)
        {
            "unit"          -> context.getString(R.string.unit)
            "gate"          -> context.getString(R.string.gate)
            "door"          -> context.getString(R.string.door)
            "slidingdoor"   -> context.getString(R.string.sliding_door)
            "elevator"      -> context.getString(R.string.elevator)
            "padlock"       -> context.getString(R.string.padlock)
            "alarm"         -> context.getString(R.string.alarm)
            "repeater"      -> context.getString(R.string.repeater)
            "sample"        -> context.getString(R.string.sample)
            "demo"          -> context.getString(R.string.demo)
            "exitgate"      -> context.getString(R.string.exitgate)
            else            -> ""
        }
    }

    companion object {

        val TAG: String = JsonLoader::class.java.simpleName

        /**
         * The label must come from the same locale's resources, because it is compared against the
         * current strings. Null or unmatched input gives "". Checks run in order, so if two labels
         * translate to the same text, the earlier key wins.
         */
        fun serverString(fromDisplayKey: String?, context: Context): String {

            return when {
                fromDisplayKey == context.getString(R.string.unit)          -> "unit"
                fromDisplayKey == context.getString(R.string.gate)          -> "gate"
                fromDisplayKey == context.getString(R.string.door)          -> "door"
                fromDisplayKey == context.getString(R.string.sliding_door)  -> "slidingdoor"
                fromDisplayKey == context.getString(R.string.elevator)      -> "elevator"
                fromDisplayKey == context.getString(R.string.padlock)       -> "padlock"
                fromDisplayKey == context.getString(R.string.alarm)         -> "alarm"
                fromDisplayKey == context.getString(R.string.repeater)      -> "repeater"
                fromDisplayKey == context.getString(R.string.sample)        -> "sample"
                fromDisplayKey == context.getString(R.string.demo)          -> "demo"
                fromDisplayKey == context.getString(R.string.exitgate)      -> "exitgate"
                else                                                        -> ""
            }
        }

        /**
         * Example: "slidingdoor" gives the sliding_door label, and passing that label to
         * serverString gives "slidingdoor" back. Null gives "".
         */
        fun displayString(fromServerKey: String?, context: Context): String {

            return when (fromServerKey)
            {
                "unit"          -> context.getString(R.string.unit)
                "gate"          -> context.getString(R.string.gate)
                "door"          -> context.getString(R.string.door)
                "slidingdoor"   -> context.getString(R.string.sliding_door)
                "elevator"      -> context.getString(R.string.elevator)
                "padlock"       -> context.getString(R.string.padlock)
                "alarm"         -> context.getString(R.string.alarm)
                "repeater"      -> context.getString(R.string.repeater)
                "sample"        -> context.getString(R.string.sample)
                "demo"          -> context.getString(R.string.demo)
                "exitgate"      -> context.getString(R.string.exitgate)
                else            -> ""
            }
        }

    }

    // Callers use the getter form too.
    fun getDeviceType(): String = deviceType
}
