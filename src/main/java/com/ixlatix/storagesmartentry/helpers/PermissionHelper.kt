/*
 * Answers role and permission questions from the user type, permission names and mode flags that
 * SharedPreferencesHelper stores. The companion functions map server keys to enum constant names,
 * so stored names and enum names compare directly. Two stored modes override the lists: demo mode
 * makes the user a client, while simulated installer mode grants InstallerAccount and denies
 * support status. Each check builds a new SharedPreferencesHelper and reads afresh, so results
 * follow changes in storage at once.
 */
package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.util.Log

/***
 * Class Description:
 * The PermissionHelper is designed to help with user permissions so they can be checked from multiple places
 */

class PermissionHelper(val context: Context) {

    enum class Permission {
        BusinessHours,
        GateAccess,
        ViewSiteLocks,
        ManageUsers,
        ViewUsers,
        ManageLocks,
        ManageLocksMac,
        ManageFobs,
        ViewUserActivity,
        AllHours,
        ManageEmployees,
        ManageSiteManagers,
        ManagePermissions,
        ViewLocks,
        SearchAllSites,
        ManageUnits,
        DeleteUnits,
        DeleteLocks,
        ViewRentalChart,
        OpenManagerShares,
        ManageGateways,
        SupportViewGateways,
        AccessBetaFirmware,
        ReceiveSiteNotifications,
        SupportViewAllCompanies,
        SyncSites,
        ViewInstallerTools,
        FobRemoveUser,
        InstallerAccount,
        SupportGetAccessCodes,
        SupportManageLocksMac,
        EditHubspotTickets,
        ViewHubspotTickets,
        SupportManualAuditFix,
        LiveChat,
        AccessOverrideUnlock,
        AccessEmergencyUnlock,
        ViewNotes,
        ManageNotes,
        ViewSiteMaps,
        ManageAccessCodes
    }

    enum class UserType {
        Client,
        Employee,
        SiteManager,
        CompanyManager,
        Technician
    }

    companion object {
        val TAG: String = PermissionHelper::class.java.simpleName

        /**
         * Maps a snake_case server user type, e.g. "site_manager", to the matching UserType name;
         * unknown keys are logged and return "UNHANDLED".
         */
        fun userTypeName(forServerKey: String): String {
            return when (forServerKey) {
                "client" -> return "Client"
                "employee" -> return "Employee"
                "site_manager" -> return "SiteManager"
                "company_manager" -> return "CompanyManager"
                "technician" -> return "Technician"
                else -> {
                    Log.d(TAG, "Unhandled user type $forServerKey")
                    return "UNHANDLED"
                }
            }
        }

        /**
         * Same scheme for permissions, except that the two ticket keys carry an extra
         * "permission_" prefix that the names drop. Unknown keys return "UNHANDLED" without
         * logging.
         */
        fun permissionName(forServerKey: String): String {
            return when (forServerKey) {
                "business_hours" -> return "BusinessHours"
                "gate_access" -> return "GateAccess"
                "view_site_locks" -> return "ViewSiteLocks"
                "manage_users" -> return "ManageUsers"
                "view_users" -> return "ViewUsers"
                "manage_locks" -> return "ManageLocks"
                "manage_locks_mac" -> return "ManageLocksMac"
                "manage_fobs" -> return "ManageFobs"
                "view_user_activity" -> return "ViewUserActivity"
                "all_hours" -> return "AllHours"
                "manage_employees" -> return "ManageEmployees"
                "manage_site_managers" -> return "ManageSiteManagers"
                "manage_permissions" -> return "ManagePermissions"
                "view_locks" -> return "ViewLocks"
                "search_all_sites" -> return "SearchAllSites"
                "manage_units" -> return "ManageUnits"
                "delete_units" -> return "DeleteUnits"
                "delete_locks" -> return "DeleteLocks"
                "view_rental_chart" -> return "ViewRentalChart"
                "open_manager_shares" -> return "OpenManagerShares"
                "manage_gateways" -> return "ManageGateways"
                "support_view_gateways" -> return "SupportViewGateways"
                "access_beta_firmware" -> return "AccessBetaFirmware"
                "receive_site_notifications" -> return "ReceiveSiteNotifications"
                "support_view_all_companies" -> return "SupportViewAllCompanies"
                "sync_sites" -> return "SyncSites"
                "view_installer_tools" -> return "ViewInstallerTools"
                "fob_remove_user" -> return "FobRemoveUser"
                "installer_account" -> return "InstallerAccount"
                "support_get_access_codes" -> return "SupportGetAccessCodes"
                "support_manage_locks_mac" -> return "SupportManageLocksMac"
                "permission_edit_hubspot_tickets" -> return "EditHubspotTickets"
                "permission_view_hubspot_tickets" -> return "ViewHubspotTickets"
                "support_manual_audit_fix" -> return "SupportManualAuditFix"
                "live_chat" -> return "LiveChat"
                "access_override_unlock" -> return "AccessOverrideUnlock"
                "access_emergency_unlock" -> return "AccessEmergencyUnlock"
                "view_notes" -> return "ViewNotes"
                "manage_notes" -> return "ManageNotes"
                "view_site_maps" -> return "ViewSiteMaps"
                "manage_access_codes" -> return "ManageAccessCodes"
                else -> {
                    return "UNHANDLED"
                }
            }
        }
    }

    // Property forms of isClient() and isSupportUser() (callers use both).
    @get:JvmName("isClientValue")
    val isClient: Boolean get() = isClient()
    /**
     * Each property's default getter would share its JVM name with the same-named function, so
     * JvmName gives it a distinct one. This applies to isClient above as well.
     */
    @get:JvmName("isSupportUserValue")
    val isSupportUser: Boolean get() = isSupportUser()

    /**
     * Demo mode makes anyone a client, whatever the stored user type.
     */
    fun isClient(): Boolean {
        return (SharedPreferencesHelper(context).demoMode || SharedPreferencesHelper(context).getUserType() == UserType.Client)
    }

    /**
     * Simulated installer mode hides support status; otherwise any one of the four support
     * permissions is enough.
     */
    fun isSupportUser(): Boolean {
        if(SharedPreferencesHelper(context).simulatedInstallerMode) {
            return false
        }
        return has(PermissionHelper.Permission.SupportViewGateways) ||
                has(PermissionHelper.Permission.SupportManualAuditFix) ||
                has(PermissionHelper.Permission.SupportGetAccessCodes) ||
                has(PermissionHelper.Permission.SupportManageLocksMac)
    }

    /**
     * In simulated installer mode the first check passes through has, so only the NewInstallerView
     * flag then decides.
     */
    fun installerModeEnabled(): Boolean {
            return has(PermissionHelper.Permission.InstallerAccount) && FeatureFlagHelper(context!!).has(
                FeatureFlagHelper.Feature.NewInstallerView)
    }

    /**
     * Only installer accounts qualify, and their lowercased email must contain neither of two
     * fixed substrings. A null stored email throws at the !! call.
     */
    fun shouldShowInstallerSiteSelection(): Boolean {
        if(has(PermissionHelper.Permission.InstallerAccount)) {
            var userEmail = SharedPreferencesHelper(context).getUserEmail()
            userEmail = userEmail!!.lowercase()
            return !userEmail.contains("noke") && !userEmail.contains("janus")
        } else {
            return false
        }
    }

    /**
     * Returns the stored type as is; demo mode does not change it, unlike isClient.
     */
    fun getUserType(): UserType {
        return SharedPreferencesHelper(context).getUserType()
    }

    /**
     * Simulated installer mode grants InstallerAccount even when it is not stored; every other
     * permission needs its name in the stored list.
     */
    fun has(permission: Permission): Boolean {
        if(permission == PermissionHelper.Permission.InstallerAccount && SharedPreferencesHelper(context).simulatedInstallerMode ) {
            return true
        } else {
            return SharedPreferencesHelper(context).getPermissions().contains(permission.name)
        }
    }

    /**
     * Unlike the enum overload, this has no simulated-installer override. A key unknown to
     * permissionName becomes "UNHANDLED", which matches only if that literal is stored.
     */
    fun has(permission: String): Boolean {
        val permissionName = PermissionHelper.permissionName(permission)
        return SharedPreferencesHelper(context).getPermissions().contains(permissionName)
    }

    /**
     * Returns true at the first granted permission; an empty list gives false.
     */
    fun hasOneOf(permissions: List<Permission>): Boolean {
        for(permission in permissions) {
            if(has(permission)) {
                return true
            }
        }
        return false
    }

    /**
     * Requires every permission and stops at the first missing one; an empty list gives true.
     */
    fun has(permissions: List<Permission>): Boolean {
        for(permission in permissions) {
            if(!has(permission)) {
                return false
            }
        }
        return true
    }

}
