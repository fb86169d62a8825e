package com.ixlatix.storagesmartentry.models

/**
 * The key strings are the external form of each audit category; renaming a constant keeps them,
 * but editing a key changes the text produced.
 */
enum class AuditItemType(val key: String) {
    MissingExternalIds("unitsMissingExternalIDs"),
    DuplicateNameUnits("unitsWDuplicateNames"),
    DuplicateNameLocks("locksWDuplicateNames"),
    MultipleLockUnits("unitsWMultipleLocks"),
    NoLockUnits("unitsWOLocks"),
    SharedLockUnits("unitsThatShareLocks"),
    MismatchedLockNameUnits("unitsWMismatchedLockNames"),
    NotCheckedInLocks("locksNotCheckedInWGateway"),
    FirmwareUpdateLocks("locksNeedingFWUpdate"),
    NoZoneUnits("unitsNotInAnyZone"),
    OfflineGateways("gatewaysOffline"),
    OfflineLocks("locksOffline"),
    WeakMeshStrengthLocks("locksWWeakMeshStrength"),
    LowBatteryLocks("locksWLowBattery"),
    PendingCodeKeypads("keypadsWPendingCodes"),
    None("none")
}
