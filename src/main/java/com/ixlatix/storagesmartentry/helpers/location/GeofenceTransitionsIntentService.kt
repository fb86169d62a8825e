/*
 * Reacts to geofence events delivered as intents, dispatching enter, exit and dwell transitions to
 * separate handlers. Entering reports on-site status through ApiClient and starts scanning for
 * every device. Exiting resets the opened-entry flag, reports off-site, cancels all shown
 * notifications and clears the notified units. Dwelling cancels scheduled jobs and then schedules
 * the ten-minute and hour warnings through GeofenceHelper. No state is kept in the service between
 * events.
 */
package com.ixlatix.storagesmartentry.helpers.location

import android.app.IntentService
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

class GeofenceTransitionsIntentService : IntentService("GeofenceTransitionsIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "On Handle Event")
        // A null intent, or one that yields no event, ends handling with nothing logged beyond the
        // first line.
        val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent ?: return) ?: return
        if (geofencingEvent.hasError()) {
            Log.d(TAG, "Geofence Error: ")
            Log.d(TAG, geofencingEvent.errorCode.toString())
            return
        }

        Log.d(TAG, "GEOFENCE TRANSITION " + geofencingEvent.geofenceTransition)
        // Any other transition value matches no branch and is ignored.
        when(geofencingEvent.geofenceTransition){
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                didEnterRegion()
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                didExitRegion()
            }
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                didDwell()

            }
        }
    }

    private fun didEnterRegion() {
        ApiClient(this).onSite(true)
        NokeDeviceController.getInstance(this).startScanningForAllDevices()
    }

    private fun didExitRegion() {
        SharedPreferencesHelper(this).hasOpenedEntry = false
        ApiClient(this).onSite(false)
        (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        NokeDeviceController.getInstance(this).clearNotifiedUnits()
    }

    private fun didDwell() {
        // Cancelling before scheduling makes a repeated dwell replace the warnings rather than add
        // a second set; cancelAll drops every job this app holds with JobScheduler.
        removeAllJobs()
        scheduleJobs()
    }

    fun removeAllJobs() {
        (getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancelAll()
    }

    fun scheduleTenMinuteWarning() {
        GeofenceHelper(this).scheduleTenMinuteWarning()
    }

    fun scheduleHourWarning() {
        GeofenceHelper(this).scheduleHourWarning()
    }

    private fun scheduleJobs() {
        scheduleTenMinuteWarning()
        scheduleHourWarning()
    }

    companion object {
        val TAG: String = GeofenceTransitionsIntentService::class.java.simpleName
    }
}
