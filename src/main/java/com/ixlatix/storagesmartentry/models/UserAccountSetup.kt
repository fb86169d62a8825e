/*
 * Lists the account setup steps, each with a raw string and a localized label taken from string
 * resources. The companion chooses which steps apply based on PermissionHelper's client check, and
 * it maps raw strings back to cases.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.PermissionHelper

/**
 * User Account Setup
 *
 *  SetupNotifications   - To enable notifications for app.
 *  EnabledOneStep       - To enable one-touch mode for unit.
 *  DownloadMap          - To download site map.
 *  SharedUnit           - To share unit.
 */
enum class UserAccountSetup(val rawValue: String) {
	SetupNotifications("setupNotifications"),
	DownloadMap("downloadMap"),
	EnabledOneStep("enabledOneStep"),
	SharedUnit("sharedUnit");

	fun displayValue(context: Context): String {
		return when (this) {
			SharedUnit -> context.getString(R.string.share_unit)
			EnabledOneStep -> context.getString(R.string.enable_one_touch)
			DownloadMap -> context.getString(R.string.download_site_map)
			SetupNotifications -> context.getString(R.string.enable_notifications)
		}
	}

	companion object {
		/**
		 * Clients get notifications, one-touch and unit sharing. Everyone else gets notifications
		 * and the site map download, so EnabledOneStep and SharedUnit never appear for
		 * non-clients.
		 */
		fun setupRequirements(context: Context): List<UserAccountSetup> {
			return if (PermissionHelper(context).isClient()) {
				listOf(SetupNotifications, EnabledOneStep, SharedUnit)
			} else {
				listOf(SetupNotifications, DownloadMap)
			}
		}

		fun allValues(): List<UserAccountSetup> {
			return listOf(SetupNotifications, DownloadMap, EnabledOneStep, SharedUnit)
		}

		/**
		 * Returns null for any string that does not exactly match a case's rawValue, and the match
		 * is case-sensitive.
		 */
		fun fromRawValue(rawValue: String): UserAccountSetup? {
			return this.allValues().find { it.rawValue == rawValue }
		}
	}
}
