/*
 * Watches one circular region around a site and schedules warning jobs. startMonitoringSite first
 * tears down earlier monitoring, then starts high-accuracy location updates. It then builds a
 * geofence that expires after SiteHelper.minutesTilClose minutes and registers it with a pending
 * intent to GeofenceTransitionsIntentService. Building the fence also checks the last known
 * location and reports the user on site when within 500 metres. The warning methods schedule
 * JobSchedulerService jobs a set number of minutes before that time runs out, and removeAllJobs
 * cancels them.
 */
package com.ixlatix.storagesmartentry.helpers.location

import android.Manifest
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.helpers.JobSchedulerService
import com.ixlatix.storagesmartentry.helpers.SiteHelper

class GeofenceHelper(val context: Context) {
    /**
     * Every fence gets this same request ID, and startMonitoringSite removes earlier fences first,
     * so one site is watched at a time.
     */
    private val geoFenceID: String = "GeoFenceID"
    /**
     * Radius in metres, used when startMonitoringSite gets no observeRadius.
     */
    private val defaultRadius: Float = 100F
    var geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)
    /**
     * Built lazily and reused, so removal matches what was added; request code 0 with
     * FLAG_UPDATE_CURRENT gives separate helpers the same PendingIntent.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeofenceTransitionsIntentService::class.java)

        // From API 31 the system fills in the transition data, so the intent must be mutable;
        // older versions add no extra flag.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            0
        }

        PendingIntent.getService(
            context, 0,
            intent,
            flags or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun startMonitoringSite(
        longitude: Double,
        latitude: Double,
        observeRadius: Double? = null
    ) {
        // Clearing first stops earlier location updates and fences before new ones are added.
        stopMonitoringAllRegions()
        // Asks for updates every 60 seconds and accepts them as often as every 5; the shared
        // callback does nothing with them.
        val locationRequest: LocationRequest? = LocationRequest.create()?.apply {
            interval = 60000 //60 second
            fastestInterval = 5000 //5 second
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        if (locationRequest != null) {
            LocationServices.getFusedLocationProviderClient(context)
                .requestLocationUpdates(locationRequest, locationCallback, android.os.Looper.getMainLooper())
        }
        try {
            Log.d(TAG, "CREATING GEOFENCE")

            // A given observeRadius such as 250.0 is narrowed to Float; null falls back to 100
            // metres.
            val geofence: Geofence? = createGeofence(longitude, latitude, observeRadius?.toFloat() ?: defaultRadius)
            if (geofence != null) {
                val geofencingRequest: GeofencingRequest = getGeofencingRequest(geofence)

                // Adding the fence needs fine location, while the on-site check inside
                // createGeofence needs only coarse, so that check can run even when the fence is
                // not added.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
                        ?.addOnSuccessListener { Log.d(TAG, "Successfully added geofence") }
                        ?.addOnFailureListener { Log.d(TAG, "Failed to add geofence") }
                } else {
                    Log.d(TAG, "Location Permission Not Granted")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
        }
    }

    private fun getGeofencingRequest(geofence: Geofence): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // With a dwell initial trigger, a device already inside raises a dwell event after the
            // loitering delay rather than an enter event.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
            addGeofence(geofence)
        }.build()
    }

    /**
     * Besides building the fence, this calls checkIfInsideFence, so creating a fence can report
     * the user on site; any exception from the builder returns null, and no fence is added.
     */
    fun createGeofence(longitude: Double, latitude: Double, radius: Float): Geofence? {
        val minutesTilClose = SiteHelper.minutesTilClose(context)
        try {
            val geofence: Geofence = Geofence.Builder()
                .setRequestId(geoFenceID)
                .setCircularRegion(latitude, longitude, radius)
                .setLoiteringDelay(30 * 1000)
                .setExpirationDuration(minutesTilClose * 60 * 1000)
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER
                            or Geofence.GEOFENCE_TRANSITION_EXIT
                            or Geofence.GEOFENCE_TRANSITION_DWELL
                )
                .build()
            checkIfInsideFence(latitude, longitude)
            return geofence
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
            return null
        }
    }

    fun checkIfInsideFence(latitude: Double, longitude: Double) {
        Log.d(TAG, "CHECK IF INSIDE FENCE")
        val siteLocation = Location("")
        siteLocation.latitude = latitude
        siteLocation.longitude = longitude

        // get current location
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Uses the cached last location, which is null when none is known; in that case
            // nothing is reported.
            LocationServices.getFusedLocationProviderClient(context)
                .lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) {
                        // The 500 metre test is separate from the fence radius, so this can report
                        // on site while outside a smaller fence.
                        if (location.distanceTo(siteLocation) < 500) {
                            Log.d(TAG, "CURRENTLY ON SITE!")
                            val apiClient = ApiClient(context)
                            apiClient.onSite(true)
                        } else {
                            Log.d(TAG, "You're not on site")
                        }
                    } else {
                        Log.d(TAG, "LOCATION IS NULL")
                    }
                }
        }
    }

    /**
     * Sets the latency to 10 minutes before minutesTilClose runs out: with 90 minutes left it is
     * 80 * 60 * 1000 = 4,800,000 ms.
     */
    fun scheduleTenMinuteWarning() {
        val minutesTilClose = SiteHelper.minutesTilClose(context) - 10
        Log.d(TAG, minutesTilClose.toString())
        val jobScheduler: JobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobInfo: JobInfo = JobInfo.Builder(
            TEN_MINUTE_WARNING_JOB_ID,
            ComponentName(context, JobSchedulerService::class.java)
        )
            .setMinimumLatency((minutesTilClose * 60 * 1000).toLong())
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
            .build()
        val resultCode: Int = jobScheduler.schedule(jobInfo)
        if (resultCode <= 0) {
            Log.d(
                GeofenceTransitionsIntentService.TAG,
                "Failed to schedule job"
            )
        }
    }

    /**
     * Works like scheduleTenMinuteWarning but 60 minutes before, under its own job ID, so both
     * warnings can be pending together.
     */
    fun scheduleHourWarning() {
        val minutesTilClose = SiteHelper.minutesTilClose(context) - 60
        Log.d(TAG, minutesTilClose.toString())
        val jobScheduler: JobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val jobInfo: JobInfo = JobInfo.Builder(
            HOUR_WARNING_JOB_ID,
            ComponentName(context, JobSchedulerService::class.java)
        )
            .setMinimumLatency((minutesTilClose * 60 * 1000).toLong())
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
            .build()
        val resultCode: Int = jobScheduler.schedule(jobInfo)
        if (resultCode <= 0) {
            Log.d(
                GeofenceTransitionsIntentService.TAG,
                "Failed to schedule job"
            )
        }
    }

    fun removeAllJobs() {
        val jobScheduler: JobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancels every job this app has scheduled, not only the two warnings.
        jobScheduler.cancelAll()
    }

    /**
     * Removes the shared location callback and every fence registered with this helper's pending
     * intent.
     */
    fun stopMonitoringAllRegions() {
        LocationServices.getFusedLocationProviderClient(context)
            .removeLocationUpdates(locationCallback)
        geofencingClient.removeGeofences(geofencePendingIntent)
            ?.addOnSuccessListener { Log.d(TAG, "Successfully removed geofence") }
            ?.addOnFailureListener { Log.d(TAG, "Failed to remove geofence") }
    }

    companion object {
        val TAG = GeofenceHelper::class.java.simpleName
        // The callback has no overrides, so locations it receives are ignored here. One callback
        // for every helper, so a later helper's stopMonitoringAllRegions removes its updates.
        private val locationCallback: LocationCallback = object : LocationCallback() {}
        /**
         * Fixed IDs mean a later schedule call replaces the pending warning of the same kind.
         */
        val TEN_MINUTE_WARNING_JOB_ID: Int = 1
        val HOUR_WARNING_JOB_ID: Int = 2
    }
}
