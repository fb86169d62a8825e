/*
 * Lists the kinds of activity-log event an ActivityLog row can record; the parser sets the value
 * through ActivityLogViewModel.activityType from the event subtype. Unknown is the value a new
 * ActivityLog carries before parsing sets its type.
 */
package com.ixlatix.storagesmartentry.database.entities

enum class ActivityType {
    LockUnlock,
    LockLocked,
    UserConfirm,
    UserPasswordUpdate,
    ShareCreate,
    LockSensor,
    LockAlarm,
    UserDelete,
    ShareDelete,
    SitemanagerDelete,
    UserClientCheckout,
    UnitAssign,
    UnitEdit,
    LockLimited,
    LockUnlockManual,
    LockMotionStart,
    LockMotionStop,
    ForcedEntry,
    EmergencyButton,
    Overlocked,
    Blacklisted,
    OutOfSchedule,
    InvalidCode,
    TemperatureOutOfBounds,
    ManagerShareCreate,
    ManagerShareDelete,
    AuctionAssign,
    AuctionUnassign,
    AuctionExpired,
    LockBatteryReplace,
    SetUnitState,
    Gatelocked,
    TransferAssign,
    TransferUnassign,

    Unknown,
    NoteCreate,
    NoteDelete,

    LockOverrideRequest,
    LockOverrideUse,

    ActivityDataExport,
    SiteDataExport,

    HoldOpenStart,
    HoldOpenEnd
}
