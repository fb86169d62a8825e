package com.ixlatix.storagesmartentry.ui.units

import java.util.Date

/** ScheduleHoldDialog reports the chosen start and end of the hold. */
interface ScheduleHoldDelegate {
    fun datesSelected(lockUUID: String, startDate: Date, endDate: Date)
}
