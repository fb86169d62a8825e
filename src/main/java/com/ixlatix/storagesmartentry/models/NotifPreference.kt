package com.ixlatix.storagesmartentry.models

/**
 * One notification channel setting (SMS, email, push ...) of a notification type.
 */
class NotifPreference(val type: String, val title: String, var enabled: Boolean) {
    val name: String get() = title
}
