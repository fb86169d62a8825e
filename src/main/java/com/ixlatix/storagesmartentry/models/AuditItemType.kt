/*
 * Lists the kinds of audit findings, each tied to a fixed string key, and maps every kind to a
 * localized title and a troubleshooting tip through two extension functions. Both functions use an
 * exhaustive when over the enum, so a new value will not compile until both are given a branch.
 * None is the only value that yields empty text from both, without reading any resource.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import com.ixlatix.storagesmartentry.R

/**
 * key holds the string identifier for each kind, for example "unitsWOLocks" for NoLockUnits; no
 * two values in this list share a key, so a key matches at most one value.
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
    /**
     * None carries the key "none" and has no string resources, which is why both functions below
     * return "" for it instead of calling getString.
     */
    None("none")
}

/**
 * Resolves the title through the given Context's resources, so the text follows that Context's
 * locale and configuration; the Context must be able to load this app's R.string entries.
 */
fun AuditItemType.title(context: Context): String {
    return when (this) {
        AuditItemType.MissingExternalIds -> context.getString(R.string.audit_missing_external_ids)
        AuditItemType.DuplicateNameUnits -> context.getString(R.string.audit_duplicate_name_units)
        AuditItemType.DuplicateNameLocks -> context.getString(R.string.audit_duplicate_name_locks)
        AuditItemType.MultipleLockUnits -> context.getString(R.string.audit_multiple_lock_units)
        AuditItemType.NoLockUnits -> context.getString(R.string.audit_no_lock_units)
        AuditItemType.SharedLockUnits -> context.getString(R.string.audit_shared_lock_units)
        AuditItemType.MismatchedLockNameUnits -> context.getString(R.string.audit_mismatched_lock_name_units)
        AuditItemType.NotCheckedInLocks -> context.getString(R.string.audit_not_checked_in_locks)
        AuditItemType.FirmwareUpdateLocks -> context.getString(R.string.audit_firmware_update_locks)
        AuditItemType.NoZoneUnits -> context.getString(R.string.audit_no_zone_units)
        AuditItemType.OfflineGateways -> context.getString(R.string.audit_offline_gateways)
        AuditItemType.OfflineLocks -> context.getString(R.string.audit_offline_locks)
        AuditItemType.WeakMeshStrengthLocks -> context.getString(R.string.audit_weak_mesh_strength_locks)
        AuditItemType.LowBatteryLocks -> context.getString(R.string.audit_low_battery_locks)
        AuditItemType.PendingCodeKeypads -> context.getString(R.string.audit_pending_code_keypads)
        // Returning an empty string keeps the result non-null, so callers can set it on a view
        // without a check.
        AuditItemType.None -> ""
    }
}

/**
 * What the installer can do about the items of this type.
 */
fun AuditItemType.troubleshootingTip(context: Context): String {
    // Follows the same order and shape as title: each kind maps to the resource with the same name
    // plus a _tip suffix, so a kind added to one when needs its pair added to the other.
    return when (this) {
        AuditItemType.MissingExternalIds -> context.getString(R.string.audit_missing_external_ids_tip)
        AuditItemType.DuplicateNameUnits -> context.getString(R.string.audit_duplicate_name_units_tip)
        AuditItemType.DuplicateNameLocks -> context.getString(R.string.audit_duplicate_name_locks_tip)
        AuditItemType.MultipleLockUnits -> context.getString(R.string.audit_multiple_lock_units_tip)
        AuditItemType.NoLockUnits -> context.getString(R.string.audit_no_lock_units_tip)
        AuditItemType.SharedLockUnits -> context.getString(R.string.audit_shared_lock_units_tip)
        AuditItemType.MismatchedLockNameUnits -> context.getString(R.string.audit_mismatched_lock_name_units_tip)
        AuditItemType.NotCheckedInLocks -> context.getString(R.string.audit_not_checked_in_locks_tip)
        AuditItemType.FirmwareUpdateLocks -> context.getString(R.string.audit_firmware_update_locks_tip)
        AuditItemType.NoZoneUnits -> context.getString(R.string.audit_no_zone_units_tip)
        AuditItemType.OfflineGateways -> context.getString(R.string.audit_offline_gateways_tip)
        AuditItemType.OfflineLocks -> context.getString(R.string.audit_offline_locks_tip)
        AuditItemType.WeakMeshStrengthLocks -> context.getString(R.string.audit_weak_mesh_strength_locks_tip)
        AuditItemType.LowBatteryLocks -> context.getString(R.string.audit_low_battery_locks_tip)
        AuditItemType.PendingCodeKeypads -> context.getString(R.string.audit_pending_code_keypads_tip)
        AuditItemType.None -> ""
    }
}
