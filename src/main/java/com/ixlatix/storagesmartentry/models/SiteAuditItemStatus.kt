/*
 * Maps item state strings from the server to constants. fromRawValue returns null for any string
 * that does not match exactly, including one that differs only in case.
 */
package com.ixlatix.storagesmartentry.models

enum class SiteAuditItemStatus(val rawValue: String) {
    Complete("complete"),
    Incomplete("incomplete");

    companion object {
        fun fromRawValue(rawValue: String) =
            SiteAuditItemStatus.allValues().find { it.rawValue == rawValue }
        private fun allValues() = listOf(
            SiteAuditItemStatus.Complete,
            SiteAuditItemStatus.Incomplete
        )
    }
}
