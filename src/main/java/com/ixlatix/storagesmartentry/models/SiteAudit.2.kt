package com.ixlatix.storagesmartentry.models

import android.content.Context
import com.ixlatix.storagesmartentry.R

fun SiteAuditStatus.displayValue(context: Context): String {
    // The when is exhaustive, so adding a status constant will not compile until it is given a
    // string here.
    return when (this) {
        SiteAuditStatus.InProgress -> context.getString(R.string.in_progress)
        SiteAuditStatus.Complete -> context.getString(R.string.complete)
    }
}

fun SiteAuditItemStatus.displayValue(context: Context): String {
    return when (this) {
        SiteAuditItemStatus.Complete -> context.getString(R.string.complete)
        SiteAuditItemStatus.Incomplete -> context.getString(R.string.incomplete)
    }
}
