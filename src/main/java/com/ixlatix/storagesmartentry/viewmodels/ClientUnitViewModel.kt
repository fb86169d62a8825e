/*
 * Turns one stored unit and its devices into the text, colors, drawables, animation IDs and
 * visibility that a unit row or favorite tile shows. Every getter recomputes on each read from the
 * wrapped unit and its first device, so the values follow connection changes without any refresh
 * call. Connection state picks the text, colors and backgrounds. The first device's hardware type
 * picks the layered door images and their animations, and Unit is used when there is no first
 * device. The context supplies resources, preferences and permission checks.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import java.util.Locale

/**
 * isFavoriteView only decides whether backgroundDrawable returns a state-based tile background or
 * null.
 */
class ClientUnitViewModel(private val unit: SEUnitandDevices, private val context: Context, private var isFavoriteView: Boolean = false) {

    val name: String
        get() = unit.unit.name.uppercase()

    val dynamicName: String?
        get() {
            // A null state, which also covers a unit with no first device, is treated like
            // Disconnected and shows the device name. Unlocked shows the unlocked label, and any
            // other state, such as one mid-connection, shows the connecting label.
            return when (unit.getFirstDevice(context)?.connectionState) {
                null, ConnectionState.Disconnected, ConnectionState.Discovered -> {
                    // Falls back to the unit's name as stored when there is no device or the first
                    // device has no name.
                    unit.devices.firstOrNull()?.name?.uppercase() ?: unit.unit.name
                }
                ConnectionState.Unlocked -> context.getString(R.string.unlocked).uppercase(Locale.getDefault())
                else -> context.getString(R.string.connecting).uppercase(Locale.getDefault())
            }
        }

    val icon: Drawable?
        get() {
            try {
                // Uses the unit's own iconType, while the frame, door and animation getters use
                // the first device's hwType.
                val pic = when (unit.unit.iconType) {
                    HardwareType.Unit, HardwareType.Fob, HardwareType.Demo, HardwareType.Manual -> "unit_icon"
                    HardwareType.Gate, HardwareType.ExitGate -> "gate_icon"
                    HardwareType.Alarm -> "alarm_icon"
                    HardwareType.Padlock -> "padlock_icon"
                    HardwareType.Door -> "manual_door_icon"
                    HardwareType.Slidingdoor -> "sliding_door_icon"
                    HardwareType.Elevator -> "elevator_icon"
                    HardwareType.Repeater -> "repeater_icon"
                }
                // getIdentifier returns 0 for a name with no drawable, and getDrawable then
                // throws; the catch turns that into a null icon.
                val resId = context.resources.getIdentifier(pic, "drawable", context.packageName)
                return ContextCompat.getDrawable(context, resId)
            } catch (e: Exception) {
                Log.e(TAG, "Exception", e)
            }
            return null
        }

    val fontColor: Int
        get() = when (unit.getFirstDevice(context)?.connectionState) {
            ConnectionState.Unlocked -> ContextCompat.getColor(context, R.color.unlockedGreen)
            null, ConnectionState.Disconnected -> ContextCompat.getColor(context, R.color.mediumGray)
            else -> getMainColor(context)
        }

    /**
     * Returns a color resource ID, not a resolved color, so the caller must resolve it before use.
     */
    val favoriteViewImageTint: Int
        get() = when (unit.getFirstDevice(context)?.connectionState) {
            null, ConnectionState.Disconnected -> R.color.lighterGray
            else -> R.color.white
        }

    val backgroundDrawable: Drawable?
        get() {
            return if (isFavoriteView) {
                when (unit.getFirstDevice(context)?.connectionState) {
                    null, ConnectionState.Disconnected -> ContextCompat.getDrawable(context, R.drawable.favorite_view_inactive)
                    ConnectionState.Unlocked -> ContextCompat.getDrawable(context, R.drawable.favorite_view_unlocked)
                    else -> ContextCompat.getDrawable(context, R.drawable.favorite_view_active)
                }
            } else {
                null
            }
        }

    /**
     * Clients see the button whenever the unit has a device. For everyone else, a unit with no
     * devices never shows it. With devices, it shows for an enabled installer account and for the
     * owner whose UUID matches the stored one. Other users see it unless the unit is rented and is
     * either not shared with managers or they lack OpenManagerShares. Example: a non-installer
     * manager viewing a rented unit that is shared with managers sees it only with
     * OpenManagerShares.
     */
    fun shouldShowUnlock(installerAccountEnabled: Boolean): Boolean {
        var should = true

        if (PermissionHelper(context).isClient()) {
            return unit.devices.isNotEmpty()
        }

        if (unit.devices.isNotEmpty()) {
            // Installer accounts always see the unlock button
            if (!installerAccountEnabled || !PermissionHelper(context).has(PermissionHelper.Permission.InstallerAccount)) {
                if (unit.unit.userUUID == SharedPreferencesHelper(context).getUserUUID()) {
                    should = true
                } else {
                    // Only a rented unit can hide the button here; any other rental state keeps it
                    // shown.
                    if (unit.devices.isEmpty() ||
                        (unit.unit.rentalState == RentalState.Rented &&
                                (!unit.unit.shareWManagers ||
                                        !PermissionHelper(context).has(PermissionHelper.Permission.OpenManagerShares)))) {
                        should = false
                    }
                }
            }
        } else {
            should = false
        }

        return should
    }

    val primaryImage: Drawable?
        get() {
            try {
                // With no first device the unit frame is drawn, so a unit without devices renders
                // as a storage unit.
                val pic = when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                    HardwareType.Unit, HardwareType.Fob, HardwareType.Demo, HardwareType.Manual, HardwareType.Repeater -> "unit_frame"
                    HardwareType.Gate -> "gate_left"
                    HardwareType.ExitGate -> "gate_left"
                    HardwareType.Alarm -> "alarm_icon"
                    HardwareType.Padlock -> "padlock_frame"
                    HardwareType.Door -> "manual_frame"
                    HardwareType.Slidingdoor -> "sliding_door_frame"
                    HardwareType.Elevator -> "elevator_frame"
                }
                val resId = context.resources.getIdentifier(pic, "drawable", context.packageName)
                return ContextCompat.getDrawable(context, resId)
            } catch (e: Exception) {
                Log.e(TAG, "Exception", e)
            }
            return null
        }

    /**
     * GONE removes the button from layout entirely; it is shown only for a Rentable unit that has
     * at least one device.
     */
    val locateButtonVisibility: Int
        get() {
            return if (unit.devices.isNotEmpty() && unit.unit.accessType == AccessType.Rentable) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    val secondaryImage: Drawable?
        get() {
            try {
                val pic = when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                    HardwareType.Unit, HardwareType.Fob, HardwareType.Demo, HardwareType.Manual, HardwareType.Repeater -> "unit_door"
                    HardwareType.Gate -> "gate_right"
                    HardwareType.ExitGate -> "gate_right"
                    HardwareType.Alarm -> "alarm_icon"
                    HardwareType.Padlock -> "padlock_shackle"
                    HardwareType.Door -> "manual_door"
                    HardwareType.Slidingdoor -> "sliding_door_left"
                    HardwareType.Elevator -> "elevator_door"
                }
                val resId = context.resources.getIdentifier(pic, "drawable", context.packageName)
                return ContextCompat.getDrawable(context, resId)
            } catch (e: Exception) {
                Log.e(TAG, "Exception", e)
            }
            return null
        }

    /**
     * Only sliding doors have a third layer, the right panel; every other type returns null.
     */
    val tertiaryImage: Drawable?
        get() {
            try {
                when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                    HardwareType.Slidingdoor -> {
                        val pic = "sliding_door_right"
                        val resId = context.resources.getIdentifier(pic, "drawable", context.packageName)
                        return ContextCompat.getDrawable(context, resId)
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception", e)
            }

            return null
        }

    /**
     * -1 means no animation, and callers must check for it before loading. Only gates animate this
     * left layer.
     */
    val primaryOpenAnim: Int
        get() {
            return when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                HardwareType.Gate -> R.anim.left_gate_open
                HardwareType.ExitGate -> R.anim.left_gate_open
                else -> -1
            }
        }

    /**
     * Door reuses the elevator open animation. Fob, Demo, Manual, Alarm and Repeater return -1.
     */
    val secondaryOpenAnim: Int
        get() {
            return when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                HardwareType.Unit -> R.anim.unit_door_open
                HardwareType.Gate -> R.anim.right_gate_open
                HardwareType.ExitGate -> R.anim.right_gate_open
                HardwareType.Elevator -> R.anim.elevator_open
                HardwareType.Slidingdoor -> R.anim.left_door_open
                HardwareType.Padlock -> R.anim.padlock_open
                HardwareType.Door -> R.anim.elevator_open
                else -> -1
            }
        }

    /**
     * Gates and padlocks have an open animation but no close one, so they return -1 here.
     */
    val secondaryCloseAnim: Int
        get() {
            return when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                HardwareType.Unit -> R.anim.unit_door_close
                HardwareType.Elevator -> R.anim.elevator_close
                HardwareType.Slidingdoor -> R.anim.left_door_close
                HardwareType.Door -> R.anim.elevator_close
                else -> -1
            }
        }

    /**
     * Pairs with tertiaryImage: only sliding doors animate the right panel.
     */
    val tertiaryOpenAnim: Int
        get() {
            return when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                HardwareType.Slidingdoor -> R.anim.right_door_open
                else -> -1
            }
        }

    val tertiaryCloseAnim: Int
        get() {
            return when (unit.getFirstDevice(context)?.hwType ?: HardwareType.Unit) {
                HardwareType.Slidingdoor -> R.anim.right_door_close
                else -> -1
            }
        }

    /**
     * Empty when there is no first device or it has no offline unlock. Otherwise it is the offline
     * label, followed directly by the expiry text unless the key never expires.
     */
    val offlineString: String
        get() {
            val device = unit.getFirstDevice(context) ?: return ""
            return if (device.hasOfflineUnlock()) {
                if (device.offlineExpiration != PersistedNokeDevice.NO_EXPIRATION) {
                    "${context.getString(R.string.offline_access)}${device.offlineKeyExpirationString(context)}"
                } else {
                    context.getString(R.string.offline_access)
                }
            } else {
                ""
            }
        }

    companion object {
        val TAG: String = JsonLoader::class.java.simpleName
    }
}
