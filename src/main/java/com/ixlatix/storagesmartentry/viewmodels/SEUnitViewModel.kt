/*
 * Gives display values for one SEUnit. The name is upper-cased, and the icon is picked from the
 * unit's HardwareType and loaded by drawable name on each read.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log

import androidx.core.content.ContextCompat

import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.SEUnit

class SEUnitViewModel (private val unit: SEUnit, private val context: Context)
{
    /**
     * Throws if the unit has no name. Kotlin's uppercase() uses the root locale, so the result
     * does not depend on the device language.
     */
    val name: String
        get() { return unit.name!!.uppercase() }

    val icon: Drawable?
        get()
        {
            try {

                // The when has no else, so it must list every HardwareType. Adding a constant
                // means adding a branch here. A null iconType throws inside the try and comes out
                // as a null icon.
                val iconString = when (unit.iconType!!)
                {
                    HardwareType.Unit       -> "unit_icon"
                    HardwareType.Alarm      -> "alarm_icon"
                    HardwareType.Demo       -> "unit_icon"
                    HardwareType.Door       -> "manual_door_icon"
                    HardwareType.Elevator   -> "elevator_icon"
                    HardwareType.Gate       -> "gate_icon"
                    HardwareType.Manual     -> "unit_icon"
                    HardwareType.Repeater   -> "repeater_icon"
                    HardwareType.Slidingdoor-> "sliding_door_icon"
                    HardwareType.Fob        -> "unit_icon"
                    HardwareType.Padlock    -> "padlock_icon"
                    HardwareType.ExitGate   -> "gate_icon"
                }

                // An unknown name resolves to id 0, and loading that throws, which is caught
                // below.
                val resourceId = context.resources.getIdentifier(iconString, "drawable", context.packageName)
                return ContextCompat.getDrawable(context, resourceId)
            }
            catch (e: Exception)
            {
                Log.e(ClientUnitViewModel.TAG, "Exception", e)
                return null
            }
        }
}
