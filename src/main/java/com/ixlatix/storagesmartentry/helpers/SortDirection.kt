package com.ixlatix.storagesmartentry.helpers

/**
 * Stored by name in the preferences (default "Ascending").
 */
enum class SortDirection {
    Ascending,
    Descending
}
