/*
 * Lists device hardware kinds, read from JSON through the Gson names or from plain strings through
 * fromString, and turned into display labels by userFacingValue. Unit serves both as the fallback
 * for unrecognised input and as the default hwType of a stored device.
 */
package com.ixlatix.storagesmartentry.database.entities

import com.google.gson.annotations.SerializedName

enum class HardwareType {
    @SerializedName("gate")
    Gate,
    @SerializedName("elevator")
    Elevator,
    @SerializedName("slidingdoor")
    Slidingdoor,
    @SerializedName("door")
    Door,
    @SerializedName("padlock")
    Padlock,
    @SerializedName("unit")
    Unit,
    @SerializedName("fob")
    Fob,
    @SerializedName("demo")
    Demo,
    @SerializedName("manual")
    Manual,
    @SerializedName("alarm")
    Alarm,
    @SerializedName("repeater")
    Repeater,
    @SerializedName("exitgate")
    ExitGate;


    companion object {
        /**
         * Matches the same lowercase strings as the Gson names, case-sensitively, so null, "Gate"
         * or any unlisted string falls back to Unit.
         */
        fun fromString(type: String?): HardwareType {
            return when(type) {
                "gate" -> Gate
                "elevator" -> Elevator
                "slidingdoor" -> Slidingdoor
                "door" -> Door
                "padlock" -> Padlock
                "unit" -> Unit
                "fob" -> Fob
                "demo" -> Demo
                "manual" -> Manual
                "alarm" -> Alarm
                "repeater" -> Repeater
                "exitgate" -> ExitGate
                else -> Unit
            }
        }
        /**
         * Returns fixed English labels rather than string resources. The when has no else branch,
         * so each new constant must be given a label here.
         */
        fun userFacingValue(type: HardwareType): String {
            return when(type) {
            Gate -> "Gate"
            Elevator -> "Elevator"
            Slidingdoor -> "Sliding Door"
            Door -> "Door"
            Padlock -> "Padlock"
            Unit -> "Unit"
            Fob -> "Fob"
            Demo -> "Demo"
            Manual -> "Manual"
            Alarm -> "Alarm"
            Repeater -> "Repeater"
            ExitGate -> "Exit Gate"
            }
        }
    }
}
