/*
 * Declares a fixed set of named subtypes. As a plain enum, each constant's ordinal follows
 * declaration order, so inserting or reordering constants shifts the ordinals.
 */
package com.ixlatix.storagesmartentry.controllers

enum class Subtype {
    PasswordReset,
    CompaniesGet, GatewayDetails, LogsGetAll, LoginAttempts, LogsGet, LockRekey, SiteSync, SiteSyncStatus, SiteSyncUnits, UnitHistory, UnitExternalIdSet, UserFobRemove, UserFob, UserPermissionsEdit, UserPermissionsGet, UserPhone, UserPhoneDetails, UserPinRefresh, UserUnfreeze, UserPinView,
    ActivateAccount, ClientCheckout, Confirm, Delete, Edit, Login, Logout, PasswordConfirm, PasswordUpdate, Unlock, Alarm
}
