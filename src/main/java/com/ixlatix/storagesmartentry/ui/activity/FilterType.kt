/*
 * Lists the activity categories that the filter screen offers. Each category maps to the subtype
 * strings from ActivityQuery that a query for it should match, and to a localized label for
 * display. Both when expressions cover every constant with no else branch, so a new constant will
 * not compile until each has a branch for it.
 */
package com.ixlatix.storagesmartentry.ui.activity

import android.content.Context
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.ActivityQuery

/**
 * Values travel between activities inside Serializable extras, and Java serializes an enum
 * constant by its name. Renaming a constant therefore changes what the other side reads.
 */
enum class FilterType {
    Unlock,
    Lock,
    InvalidAccessCode,
    FailedUnlock,
    UnitUpdates,
    Temperature,
    Alarm,
    Shares,
    Account,
    Auction,
    DataExport,
    Motion,
    Notes;

    /**
     * Expands one category into the list of activity subtype strings it stands for.
     */
    fun subtypes(): List<String> {
        return when (this) {
            Unlock -> ActivityQuery.unlockSubtypes()
            Lock -> ActivityQuery.lockSubtypes()
            InvalidAccessCode -> ActivityQuery.invalidAccessCodeSubtypes()
            FailedUnlock -> ActivityQuery.failedUnlockSubtypes()
            UnitUpdates -> ActivityQuery.unitUpdateSubtypes()
            Temperature -> ActivityQuery.temperatureSubtypes()
            Alarm -> ActivityQuery.alarmSubtypes()
            Shares -> ActivityQuery.shareSubtypes()
            Account -> ActivityQuery.accountSubtypes()
            Auction -> ActivityQuery.auctionSubtypes()
            DataExport -> ActivityQuery.dataExportSubtypes()
            Motion -> ActivityQuery.motionSubtypes()
            Notes -> ActivityQuery.noteSubtypes()
        }
    }

    /**
     * Label shown in the filter list; it is resolved through the given context, so it follows that
     * context's resources and locale.
     */
    fun displayValue(context: Context): String {
        return when (this) {
            Unlock -> context.getString(R.string.unlock)
            Lock -> context.getString(R.string.lock)
            InvalidAccessCode -> context.getString(R.string.invalid_access_code)
            FailedUnlock -> context.getString(R.string.failed_unlock)
            UnitUpdates -> context.getString(R.string.unit_updates)
            Temperature -> context.getString(R.string.temperature)
            Alarm -> context.getString(R.string.alarm)
            Shares -> context.getString(R.string.shares)
            Account -> context.getString(R.string.account)
            Auction -> context.getString(R.string.auction)
            DataExport -> context.getString(R.string.data_export)
            Motion -> context.getString(R.string.motion)
            Notes -> context.getString(R.string.notes)
        }
    }
}
