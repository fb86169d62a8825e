/*
 * Maps audit status strings, such as "in progress" with its space, to constants. fromRawValue
 * returns null when no rawValue matches exactly.
 */
package com.ixlatix.storagesmartentry.models

enum class SiteAuditStatus(val rawValue: String) {
    InProgress("in progress"),
    Complete("complete");

    companion object {
        fun fromRawValue(rawValue: String) =
            allValues().find { it.rawValue == rawValue }
        private fun allValues() = listOf(
            InProgress,
            Complete
        )
    }
}
