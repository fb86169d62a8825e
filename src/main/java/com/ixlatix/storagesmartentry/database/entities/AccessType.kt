package com.ixlatix.storagesmartentry.database.entities

/**
 * How a unit is reached; stored by name (see Converters.fromAccessType).
 */
enum class AccessType {
    Rentable,
    Site,
    Shared,
    Zone,
    Service
}
