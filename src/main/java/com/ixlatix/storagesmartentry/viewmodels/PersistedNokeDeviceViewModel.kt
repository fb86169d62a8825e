/*
 * Presents a stored PersistedNokeDevice on a details screen: name, MAC, hardware icon and type,
 * voltages, firmware version, temperature, gateway status, last-update time, install location and
 * mesh strength. Formatting is delegated to VoltageFormatHelper, DateFormatHelper and methods on
 * the device, and each value is recomputed on every read. linkQuality drives three values: the
 * sync-icon visibility, the mesh image and the mesh percentage text. Most properties rename their
 * JVM getter so that the explicit getX functions at the end can exist beside them.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.VoltageFormatHelper

class PersistedNokeDeviceViewModel(val device: PersistedNokeDevice, val context: Context) {

    @get:JvmName("nameValue")
    val name: String
        get() = device.name

    @get:JvmName("macValue")
    val mac: String
        get() = device.mac


    val icon: Drawable?
        get() {
            // The when has no else branch, so every HardwareType must map to an icon. Gate and
            // ExitGate share one icon; Door and Manual share one; Unit, Demo and Repeater share
            // the unit icon.
            return when (device.hwType) {
                HardwareType.Gate, HardwareType.ExitGate -> ContextCompat.getDrawable(context, R.drawable.gate_icon)
                HardwareType.Door -> ContextCompat.getDrawable(context, R.drawable.manual_door_icon)
                HardwareType.Unit -> ContextCompat.getDrawable(context, R.drawable.unit_icon)
                HardwareType.Alarm -> ContextCompat.getDrawable(context, R.drawable.alarm_icon)
                HardwareType.Slidingdoor -> ContextCompat.getDrawable(context, R.drawable.sliding_door_icon)
                HardwareType.Elevator -> ContextCompat.getDrawable(context, R.drawable.elevator_icon)
                HardwareType.Padlock -> ContextCompat.getDrawable(context, R.drawable.padlock_icon)
                HardwareType.Fob -> ContextCompat.getDrawable(context, R.drawable.act_fob)
                HardwareType.Demo -> ContextCompat.getDrawable(context, R.drawable.unit_icon)
                HardwareType.Manual -> ContextCompat.getDrawable(context, R.drawable.manual_door_icon)
                HardwareType.Repeater -> ContextCompat.getDrawable(context, R.drawable.unit_icon)
            }
        }

    @get:JvmName("typeValue")
    val type: String
        get() = device.hwType.name

    /**
     * A link quality of 49 or lower shows the sync icon, and 50 hides it.
     */
    val syncIconVisibility: Int
        get() = if (device.linkQuality <= 49) View.VISIBLE else View.GONE

    /**
     * The strength comes from the argument, not the device. These bands differ from
     * NokeDeviceViewModel: -80 shows medium here, and 0 counts as max. Only -127 or lower gives
     * none.
     */
    fun rssiDrawable(forRssi: Int): Drawable? {
        return when {
            forRssi > -55 -> ContextCompat.getDrawable(context, R.drawable.signal_strength_max)
            forRssi > -70 -> ContextCompat.getDrawable(context, R.drawable.signal_strength_high)
            forRssi > -90 -> ContextCompat.getDrawable(context, R.drawable.signal_strength_medium)
            forRssi > -127 -> ContextCompat.getDrawable(context, R.drawable.signal_strength_low)
            else -> ContextCompat.getDrawable(context, R.drawable.signal_strength_none)
        }
    }

    @get:JvmName("wiredVoltageValue")
    val wiredVoltage: String
        get() = VoltageFormatHelper.formatVoltage(device.wiredVoltage)

    @get:JvmName("batteryVoltageValue")
    val batteryVoltage: String
        get() = VoltageFormatHelper.formatVoltage(device.batteryVoltage)

    @get:JvmName("versionValue")
    val version: String
        get() = device.versionString.toString()

    @get:JvmName("temperatureStringValue")
    val temperatureString: String
        get() = device.temperatureString(context)

    @get:JvmName("gatewayStatusValue")
    val gatewayStatus: String
        get() = if (device.gwDelinquent == 0) {
            context.getString(R.string.online)
        } else {
            context.getString(R.string.offline)
        }

    @get:JvmName("lastUpdatedValue")
    val lastUpdated: String
        get() {
            // When the stored date yields no parsed date, the localized unknown text is shown
            // instead of a formatted date and time.
            val date = DateFormatHelper().date(device.lastUpdatedDate, true)
            var dateString = context.getString(R.string.unknown
            )

            if (date != null) {
                dateString = DateFormatHelper().string(date, DateFormatHelper.DateType.DATE_AND_TIME, true, context)
            }
            return dateString
        }

    val meshStrengthImage: Drawable?
        get() {
            val linkQuality = device.linkQuality

            return when {
                // Bands are checked from the top: above 90 max, above 75 high, above 50 medium,
                // above 20 low, otherwise none. For example, 60 gives medium and 50 gives low.
                linkQuality > 90 -> context.getDrawableHelper(R.drawable.signal_strength_max)
                linkQuality > 75 -> context.getDrawableHelper(R.drawable.signal_strength_high)
                linkQuality > 50 -> context.getDrawableHelper(R.drawable.signal_strength_medium)
                linkQuality > 20 -> context.getDrawableHelper(R.drawable.signal_strength_low)
                else -> context.getDrawableHelper(R.drawable.signal_strength_none)
            }
        }

    @get:JvmName("installLocationValue")
    val installLocation: String
        get() {
            // Matching is exact and case-sensitive; any value other than the three keys shows the
            // unknown text.
            return when (device.installLocation) {
                "outdoor" -> {
                    context.getString(R.string.outdoor)
                }
                "indoor_climate_control" -> {
                    context.getString(R.string.indoor_climate_control)
                }
                "indoor" -> {
                    context.getString(R.string.indoor)
                }
                else -> {
                    context.getString(R.string.unknown)
                }
            }
        }

    val meshStrengthText: String
        get() = device.linkQuality.toString() + "%"

    val locateButtonVisibility: Int
        get() = View.VISIBLE

    // Callers use the getter form too.
    fun getName(): String = name
    fun getType(): String = type
    fun getMac(): String = mac
    fun getInstallLocation(): String = installLocation
    fun getWiredVoltage(): String = wiredVoltage
    fun getBatteryVoltage(): String = batteryVoltage
    fun getVersion(): String = version
    fun getTemperatureString(): String = temperatureString
    fun getGatewayStatus(): String = gatewayStatus
    /**
     * Each explicit getter returns its property, so both access forms give the same freshly
     * computed value.
     */
    fun getLastUpdated(): String = lastUpdated
}
