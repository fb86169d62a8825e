/*
 * Answers whether a feature is switched on by looking up its name in the feature-flag collection
 * stored through SharedPreferencesHelper. Enum constants are checked by their own names. Server
 * keys are first translated by featureName into those same names, so both has overloads compare
 * against one naming scheme. Nothing is cached: each call builds a new SharedPreferencesHelper and
 * reads the stored flags again.
 */
package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.util.Log

class FeatureFlagHelper(val context: Context) {

    enum class Feature {
        OneStepUnlock,
        UnlockNotification,
        NotificationSettings,
        WakeOnMotion,
        TemperatureNotifications,
        EssAppTransition,
        SupportChat,
        ViewHubspotTickets,
        NewInstallerView,
        BluetoothLocationTracking,
        RequestUnitAccess,
        UnlockOverride,
        GeofenceRemoteUnlock,
        AutoConnectWifi,
        SiteMap
    }

    companion object {
        val TAG: String = FeatureFlagHelper::class.java.simpleName

        /**
         * Maps a snake_case server key to the matching Feature constant name, e.g. "site_map_app"
         * becomes "SiteMap"; NotificationSettings has no key here. Unknown keys are logged and
         * yield the marker "UNHANDLED".
         */
        fun featureName(forServerKey: String): String {
            return when (forServerKey) {
                "one_step_unlock" -> return "OneStepUnlock"
                "unlock_notification" -> return "UnlockNotification"
                "wake_on_motion" -> return "WakeOnMotion"
                "temperature_notifications" -> return "TemperatureNotifications"
                "geofence_remote_unlock" -> return "GeofenceRemoteUnlock"
                "ess_app_transition" -> return "EssAppTransition"
                "request_unit_access" -> return "RequestUnitAccess"
                "support_chat" -> return "SupportChat"
                "view_hubspot_tickets" -> return "ViewHubspotTickets"
                "auto_connect_wifi" -> return "AutoConnectWifi"
                "new_installer_view" -> return "NewInstallerView"
                "bluetooth_location_tracking" -> return "BluetoothLocationTracking"
                "unlock_override" -> return "UnlockOverride"
                "site_map_app" -> return "SiteMap"
                else -> {
                    Log.d(TAG, "Unhandled featureFlag $forServerKey")
                    return "UNHANDLED"
                }
            }
        }
    }

    fun has(feature: Feature): Boolean {
        return SharedPreferencesHelper(context).getFeatureFlags().contains(feature.name)
    }

    /**
     * An unknown key looks up "UNHANDLED", which matches only if that literal is stored.
     */
    fun has(feature: String): Boolean {
        val featureName = FeatureFlagHelper.featureName(feature)
        return SharedPreferencesHelper(context).getFeatureFlags().contains(featureName)
    }
}
