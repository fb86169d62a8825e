package com.ixlatix.storagesmartentry.helpers

/**
 * What a unit or mesh list is sorted by. Stored by name in the preferences (default "Name").
 */
enum class SortBy {
    Name,
    Type
}
