/*
 * Lists the physical states a device reports, with Gson names mapping the server's strings, where
 * UGLY reads as Failed; None is the default for a stored device.
 */
package com.ixlatix.storagesmartentry.database.entities

import com.google.gson.annotations.SerializedName

enum class HardwareState {
    @SerializedName("LOCKED")
    Locked,
    @SerializedName("UNLOCKED")
    Unlocked,
    @SerializedName("OPEN")
    Open,
    @SerializedName("HOLDOPEN")
    HoldOpen,
    @SerializedName("UGLY")
    Failed,
    @SerializedName("none")
    None
}
