package com.ixlatix.storagesmartentry.ui.units

import java.util.Date

/** HoldDurationDialog reports the chosen end of the hold. */
interface HoldDurationDelegate {
    fun endDateSelected(lockUUID: String, date: Date)
}
