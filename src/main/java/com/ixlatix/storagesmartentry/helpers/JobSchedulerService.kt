/*
 * Runs scheduled warning jobs and builds broadcast PendingIntents for notification actions.
 * onStartJob picks a routine by job id and returns false at once, telling the system the work
 * finished on the main thread with nothing pending. The intent builders all target
 * SmartEntryBroadcastReceiver and mark intents immutable from API 23 on. Each intent carries an
 * action string, a notification-id extra and, for motion prompts, the device's mac.
 */
package com.ixlatix.storagesmartentry.helpers

import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.helpers.location.createEnableMotionNotification

/**
 * Job service for scheduled warning jobs; also builds the unlock and motion notification intents.
 */

class JobSchedulerService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        // A null params yields id 0, which matches neither warning id; the two checks are
        // independent, so each id is tested in turn.
        when { params?.jobId ?: 0 == TEN_MINUTE_WARNING_JOB_ID -> {
            //setup 10 minute warning
            tenMinuteWarningNotification()
        }
        }

        when { params?.jobId ?: 0 == HOUR_WARNING_JOB_ID -> {
            //setup hour warning
            hourWarningNotification()
        }
        }
        return false
    }

    /**
     * Returning false asks the system not to reschedule a job that is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    private fun tenMinuteWarningNotification() {
        resources
    }

    private fun hourWarningNotification() {
        resources
    }

    private fun sendUnlockNotification(noke: NokeDevice) {
        val context = this
        var notifIntent = Intent(context, SmartEntryBroadcastReceiver::class.java)
        notifIntent.action = UNLOCK_ACTION
        notifIntent.putExtra(EXTRA_NOTIFICATION_ID, 0)

        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        var flags = 0
        // Or operation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = flags or PendingIntent.FLAG_IMMUTABLE

        var pendingIntent = PendingIntent.getBroadcast(context, 0, notifIntent, flags)
    }

    /**
     * The device hash code serves as both notification id and request code for the Yes and No
     * intents. They stay distinct PendingIntents because their actions differ. FLAG_UPDATE_CURRENT
     * replaces the extras of an earlier matching PendingIntent instead of keeping stale values.
     */
    internal fun sendEnableMotionNotification(noke: PersistedNokeDevice, context: Context) {
        val notifIntent = Intent(context, SmartEntryBroadcastReceiver::class.java)
        notifIntent.action = "motionYesAction"
        notifIntent.putExtra(EXTRA_NOTIFICATION_ID, noke.hashCode())
        notifIntent.putExtra("extraMacAddress", noke.mac)

        var flags = 0

        // Or operation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = flags or PendingIntent.FLAG_IMMUTABLE

        // Or operation
        flags = flags or PendingIntent.FLAG_UPDATE_CURRENT

        val notifYesIntent = PendingIntent.getBroadcast(
            context,
            noke.hashCode(),
            notifIntent,
            flags
        )

        val notifNoIntent = Intent(context, SmartEntryBroadcastReceiver::class.java)
        notifNoIntent.action = "motionNoAction"
        notifNoIntent.putExtra(EXTRA_NOTIFICATION_ID, noke.hashCode())
        notifNoIntent.putExtra("extraMacAddress", noke.mac)

        flags = 0

        // Or operation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags = flags or PendingIntent.FLAG_IMMUTABLE

        // Or operation
        flags = flags or PendingIntent.FLAG_UPDATE_CURRENT

        val notifNoPendingIntent = PendingIntent.getBroadcast(
            context,
            noke.hashCode(),
            notifNoIntent,
            flags
        )

        // The message is formatted from more_time_unit_notif with the device name, and the same
        // hash code is passed on as the notification id.
        createEnableMotionNotification(
            noke.hashCode(),
            getString(R.string.more_time_unit_notif, noke.name), context,
            notifYesIntent,
            notifNoPendingIntent
        )
    }

    companion object {

        val TAG = JobSchedulerService::class.java.simpleName

        const val UNLOCK_JOB_ID = 1
        const val UNLOCK_ACTION = "unlockAction"
        const val EXTRA_NOTIFICATION_ID = "extraNotificationId"

        const val TEN_MINUTE_WARNING_JOB_ID = 1
        const val HOUR_WARNING_JOB_ID = 2

    }
}
