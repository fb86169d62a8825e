/*
 * Keeps one process-wide, paged list of internal notifications fetched through ApiClient and
 * reports its size to a single delegate. checkForNotifications reloads page 0 and replaces the
 * list. endOfPageReached requests page currentPage + 1, appends it and advances the page.
 * fetchInProgress stops a second page request from starting while one is pending.
 */
package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import android.util.Log

import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.InternalNotification

object InternalNotificationsController {
    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit setDelegate
     * below.
     */
    @set:JvmName("assignDelegate")
    var delegate: InternalNotificationDelegate? = null

    fun setDelegate(delegate: InternalNotificationDelegate?) {
        this.delegate = delegate
    }

    var notifications = arrayOf<InternalNotification>()

    var currentPage: Int = 0
    var fetchInProgress: Boolean = false

    val TAG = InternalNotificationsController::class.java.simpleName

    interface InternalNotificationDelegate {
        fun didUpdateCount(count: Int)
    }

    fun checkForNotifications(context: Context) {
        val helper = PermissionHelper(context)
        // Client users skip the fetch entirely, so the list and delegate stay untouched.
        if (helper.isClient) return

        // Fetch the very first page, which updates the count
        ApiClient(context).getInternalNotifications(0) { _, notifications ->
            currentPage = 0
            // This also clears a flag left set by a pending endOfPageReached request.
            fetchInProgress = false

            // A null reply empties the list; otherwise the list is sorted newest first by date.
            this.notifications = if (notifications != null) {
                notifications.sortedByDescending { it.date }.toTypedArray()
            } else arrayOf()

            delegate?.didUpdateCount(this.notifications.size)
        }
    }

    // Reports the current count to the delegate without fetching
    fun updateCount() {
        delegate?.didUpdateCount(notifications.size)
    }

    fun endOfPageReached(context: Context, completion: (Boolean) -> Unit) {
        // Don't fetch a newPage if one is already in progress
        if (fetchInProgress) completion(false)
        else {
            fetchInProgress = true
            ApiClient(context).getInternalNotifications(currentPage + 1) { _, notifs ->
                if (notifs != null && notifs.isNotEmpty()) {
                    val newNotifications = notifs.sortedByDescending { it.date }.toTypedArray()
                    // Each page is sorted on its own before it is appended, so the combined list
                    // is never re-sorted as a whole.
                    notifications += newNotifications

                    Log.d("NotificationsBott", "GOT NOTIFICATIONS: ${notifs.size} ALL SIZE: ${notifications.size}")
                    // The page number only advances when a page returns items, so after an empty
                    // or null reply the next call asks for the same page again.
                    currentPage++
                    fetchInProgress = false
                    completion(true)
                }
                else {
                    fetchInProgress = false
                    completion(false)
                }
            }
        }
    }
}
