/*
 * Maps a lock's hardware version string to the list of configurable settings it supports, with
 * each rawValue matching its constant name. The version is matched exactly. 2E and 3E return the
 * same nine settings, 1A returns one, and 3K returns a list that depends on isExit. Any other
 * string, including an empty one, returns an empty list.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.util.Log

enum class LockSetting(val rawValue:String) {
    bleTxPower("bleTxPower"),
    capFireVoltage("capFireVoltage"),
    chargeCapOnWake("chargeCapOnWake"),
    entryMotionMode("entryMotionMode"),
    fireTime("fireTime"),
    ignoreAccessCodesLeadingZeros("ignoreAccessCodesLeadingZeros"),
    ignoreLockStatus("ignoreLockStatus"),
    ignoreSchedules("ignoreSchedules"),
    lockLights("lockLights"),
    logMotionEvents("logMotionEvents"),
    radioStrength("radioStrength"),
    timeNotSetFailSecure("timeNotSetFailSecure"),
    wakeOnMotion("wakeOnMotion");

    companion object{
        fun settings(forHwVersionString: String, isExit: Boolean = false): List<LockSetting> {
            Log.d("settings", "hw version: $forHwVersionString")
            return when (forHwVersionString) {
                "1A" -> {
                    mutableListOf(timeNotSetFailSecure)
                }
                "2E" -> {
                    mutableListOf(
                        fireTime, ignoreLockStatus, chargeCapOnWake, capFireVoltage,
                        bleTxPower, wakeOnMotion, ignoreSchedules, timeNotSetFailSecure, entryMotionMode
                    )
                }
                "3E" -> {
                    mutableListOf(
                        fireTime, ignoreLockStatus, chargeCapOnWake, capFireVoltage,
                        bleTxPower, wakeOnMotion, ignoreSchedules, timeNotSetFailSecure, entryMotionMode

                    )
                }
                "3K" -> {
                    // For 3K, the exit variant has ignoreSchedules in addition to the five
                    // settings common to both variants.
                    if (isExit) {
                        listOf(
                            fireTime, bleTxPower, ignoreAccessCodesLeadingZeros, logMotionEvents,
                            ignoreSchedules, timeNotSetFailSecure
                        )
                    } else {
                        listOf(
                            fireTime, bleTxPower, ignoreAccessCodesLeadingZeros,
                            logMotionEvents, timeNotSetFailSecure
                        )
                    }
                }
                else -> {
                    listOf<LockSetting>()
                }
            }
        }
    }

}
