package com.ixlatix.storagesmartentry.models

import android.content.Context

/**
 * An installer status row for an audit item type: count of total items, zeroGood when a count of
 * zero is the good state. displayValue, when given, is shown instead of the type's title.
 */
class InstallerToolStatusModel(
    val type: AuditItemType,
    val count: Int,
    val total: Int,
    val zeroGood: Boolean,
    val displayValue: String? = null
) {
    fun title(context: Context): String {
        return type.title(context)
    }
}
