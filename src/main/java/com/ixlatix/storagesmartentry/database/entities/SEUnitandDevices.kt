/*
 * Pairs a stored unit row with the device rows that Room links to it, and derives per-unit values
 * from those devices. getFirstDevice picks one device to stand for the unit, and fillColor uses
 * that device to build the hex color a site map shows for each status type. The hold helpers send
 * requests to every device and pass results back through callbacks. Live RSSI is read from
 * NokeDeviceController, so getFirstDevice needs a Context as well as the stored rows.
 */
package com.ixlatix.storagesmartentry.database.entities

import android.content.Context
import android.util.Log
import androidx.room.Embedded
import androidx.room.Relation

import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.ui.sitemap.SiteMapStatusType

class SEUnitandDevices {
    @Embedded
    var unit: SEUnit = SEUnit()
    /**
     * Room fills this list with the rows whose unitUUID matches the embedded unit's uuid. It
     * starts empty, so a unit with no devices gets null from the device getters.
     */
    @Relation(parentColumn = "uuid", entityColumn = "unitUUID")
    var devices: List<PersistedNokeDevice> = listOf()

    /**
     * With zero or one device this returns firstOrNull. For example, with [A Disconnected, B
     * Discovered at -70, C Discovered at -50], A is skipped, B and C are collected, and C wins on
     * RSSI.
     */
    fun getFirstDevice(context: Context) : PersistedNokeDevice? {
        return if (devices.count() > 1) {
            // This looping hack is to account for that we may have multiple devices. If any one device is neither
            // Disconnected nor Discovered, we want to return that device. Discovered devices are collected and the one
            // with the highest RSSI is returned. If no device is Discovered either, return the first device
            val devicesToConsider = mutableListOf<PersistedNokeDevice>()
            for (device in devices) {
                if (device.connectionState == ConnectionState.Disconnected) {
                    continue
                }
                if (device.connectionState == ConnectionState.Discovered) {
                    devicesToConsider.add(device)
                    continue
                }
                return device
            }

            if (devicesToConsider.any()) {
                // We need to find the device with the highest RSSI
                val nokeDevices = mutableListOf<NokeDevice>()
                for (deviceToConsider in devicesToConsider) {
                    val mac = deviceToConsider.mac
                    // Discovered devices the controller can't find by MAC are dropped. If all of
                    // them are dropped, firstDevice stays null and the find below may return null
                    // even though devices exist.
                    val nokeDevice = NokeDeviceController.getInstance(context).getDeviceByMac(mac) ?: continue
                    nokeDevices.add(nokeDevice)
                }

                var firstDevice: NokeDevice? = null

                for (nokeDevice in nokeDevices) {
                    // The strict less-than keeps the earlier device when two RSSI values are
                    // equal.
                    if (firstDevice == null || firstDevice.rssi < nokeDevice.rssi) {
                        firstDevice = nokeDevice
                    }
                }

                val firstDeviceMac = firstDevice?.mac
                // Maps the chosen live NokeDevice back to its stored row by MAC.
                devices.find {
                    it.mac == firstDeviceMac
                }
            } else {
                devices.firstOrNull()
            }
        } else {
            devices.firstOrNull()
        }
    }

    /**
     * Returns the first device, in list order, whose canAddHold is true.
     */
    fun getHoldDevice(context: Context): PersistedNokeDevice? {
        return devices.find {
            it.canAddHold(context)
        }
    }

    /**
     * completion is passed to each device's callback, so it runs once per device callback rather
     * than once in total. With no devices it never runs.
     */
    fun hold(context: Context, completion: (SEHold?) -> Unit) {
        devices.forEach {
            it.hold(context) { hold ->
                completion(hold)
            }
        }
    }

    /**
     * completion gets the largest count from the device callbacks that have already run when it is
     * called. Callbacks that arrive later change only the local value. With no devices it reports
     * 0.
     */
    fun holdCount(context: Context, completion: (Int) -> Unit) {
        var holdCount = 0
        devices.forEach {
            it.holdCount(context) { requestHoldCount ->
                holdCount = maxOf(holdCount, requestHoldCount)
            }
        }

        Log.d("HOLD TEST", "Calling completion with hold count: $holdCount")
        completion(holdCount)
    }

    fun canAddHold(context: Context): Boolean {
        return devices.any { it.canAddHold(context) }

    }

    fun fillColor(statusType: SiteMapStatusType, context: Context): String {
        var color: String

        // This runs before the client check, so the device lookups happen even when the method
        // then returns early.
        val firstDevice = getFirstDevice(context)

        // Client users always get this green, whatever the status type.
        if (PermissionHelper(context).isClient()) {
            return "#00FF00"
        }

        when (statusType) {
            SiteMapStatusType.RentalState -> {

                color = when (unit.rentalState) {
                    RentalState.Vacant -> "#5CC221"
                    RentalState.Rented -> "#2B70C6"
                    RentalState.Overlock -> "#2B70C6"
                    RentalState.Gatelock -> "#EF7319"
                    RentalState.Repo -> "#F2CF52"
                    else -> "#821C9E"
                }
            }
            SiteMapStatusType.Temperature -> {
                color = "#646566"
                if (firstDevice != null) {
                    // The ranges are inclusive. For example, 30 gives "#EF7319", and anything
                    // below -17 falls to grey.
                    color = when (firstDevice.temperature) {
                        in 37..999 -> "#D11717"
                        in 27..36 -> "#EF7319"
                        in 16..26 -> "#F2CF52"
                        in 5..15 -> "#5CC221"
                        in -6..4 -> "#2B70C6"
                        in -17..-7 -> "#821C9E"
                         else -> "#646566"
                    }
                }
            }
            SiteMapStatusType.Battery -> {
                color = "#646566"
                if (firstDevice != null) {
                    color = if (firstDevice.batteryStatus == "bad") "#D11717" else "#5CC221"
                }
            }
            SiteMapStatusType.LockStatus -> {
                color = "#646566"
                if (firstDevice != null) {
                    // Any state not listed here maps to "#E3E3E3".
                    color = when (firstDevice.hwState) {
                        HardwareState.Locked -> "#D11717"
                        HardwareState.HoldOpen -> "#5CC221"
                        HardwareState.Open -> "#5CC221"
                        HardwareState.Unlocked -> "#5CC221"
                        HardwareState.Failed -> "#F2CF52"
                        else -> "#E3E3E3"
                    }
                }
            }
            SiteMapStatusType.SignalStrength -> {
                color = "#646566"
                if (firstDevice != null) {
                    // A value of 75 gives "#5CC221", while 0 or a negative value gives "#FFFFFF".
                    color = when (firstDevice.linkQuality) {
                        in 85..999 -> "#00FF00"
                        in 70..84 -> "#5CC221"
                        in 50..69 -> "#F2CF52"
                        in 30..49 -> "#EF7319"
                        in 1..29 -> "#D11717"
                        else -> "#FFFFFF"
                    }
                }
            }
            SiteMapStatusType.SetupFlag -> {
                color = "#646566"
                if (firstDevice != null) {
                    // A device that needs sync is red; otherwise it is green.
                    color = if (firstDevice.needsSync()) "#D11717" else "#5CC221"
                }
            }
        }
        // Each device-based branch starts with grey "#646566", so it stays grey when the unit has
        // no device.
        return color
    }

}
