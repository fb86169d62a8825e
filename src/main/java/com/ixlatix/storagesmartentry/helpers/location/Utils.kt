package com.ixlatix.storagesmartentry.helpers.location

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.login.LoginActivity
import com.ixlatix.storagesmartentry.ui.login.LoginValidateActivity

/**
 * All notifications here share this channel. From Android O on, a channel's importance cannot be
 * changed after it is created, so a different importance needs a new channel ID.
 */
private const val NOTIFICATION_CHANNEL_ID = "com.ixlatix.comfortstorage.channel"

/**
 * Sends notification to trigger opening entry screen
 */
fun sendNotification(context: Context, title: String, message: String) {
    val mNotificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager

    // The notification channel only needs to be created once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel is created only when it is missing. Recreating an existing channel would not
        // update its importance anyway.
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            // Configure the notification channel.
            val notificationChannelName = "NokeNotificationChannel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationChannelName, importance)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }


    // Create an explicit intent for an Activity in your app
    val notifyIntent = Intent(context, LoginValidateActivity::class.java)

    // Create an artificial back stack.
    val resultPendingIntent = TaskStackBuilder.create(context).run {
        // Add the intent, which inflates the back stack

        addParentStack(LoginValidateActivity::class.java)
        // The request code comes from getUniqueId, so each notification gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT then cannot overwrite another notification's intent.
        // FLAG_IMMUTABLE is added only on M and later, where the flag exists.
        addNextIntent(notifyIntent)
        // Get the PendingIntent containing the entire back stack

        getPendingIntent(getUniqueId(),
                PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    // The notification ID also comes from getUniqueId, so each call posts a separate notification
    // instead of replacing the last one.
    val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).apply {
        setContentTitle(title)
        setContentText(message)
        setContentIntent(resultPendingIntent)
        setSmallIcon(R.drawable.ic_new_notif_white)
        setAutoCancel(true)
    }

    // Build the notification.
    val notification = notificationBuilder.build()
    // Use the NotificationManager to show the notification
    mNotificationManager.notify(getUniqueId(), notification)
}

/**
 * Posts under the caller's id, so calling again with the same id replaces the earlier
 * notification.
 */
fun sendActionableNotification(id: Int, context: Context, title: String, message: String, pendingIntent: PendingIntent, actionName: String) {

    // While the app process is foreground or visible, nothing is posted and the caller is not
    // told.
    if (foregrounded()) {
        Log.d("UTILS", "FOREGROUNDED!")
        return
    } else {
        Log.d("UTILS", "NOT FOREGROUNDED!")
    }

    val mNotificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager

    // The notification channel only needs to be created once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            // Configure the notification channel.
            val notificationChannelName = "NokeNotificationChannel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationChannelName, importance)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }


    // Create an explicit intent for an Activity in your app
    val notifyIntent = Intent(context, LoginActivity::class.java)

    // Create an artificial back stack.
    val resultPendingIntent = TaskStackBuilder.create(context).run {
        // Add the intent, which inflates the back stack
        addParentStack(LoginActivity::class.java)
        addNextIntent(notifyIntent)
        // Get the PendingIntent containing the entire back stack
        getPendingIntent(getUniqueId(),
                PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).apply {
        setContentTitle(title)
        setContentText(message)
        setContentIntent(resultPendingIntent)
        setSmallIcon(R.drawable.ic_new_notif_white)
        setAutoCancel(true)
        // If a notification is re-posted under the same id, it updates silently instead of
        // alerting again.
        setOnlyAlertOnce(true)
        addAction(R.drawable.act_unlocked, actionName, pendingIntent)
    }

    // Build the notification.
    val notification = notificationBuilder.build()
    // Use the NotificationManager to show the notification
    mNotificationManager.notify(id, notification)
}

fun bluetoothDisabledNotification(context: Context) {
    val title = context.getString(R.string.bluetooth_disabled);
    val message = context.getString(R.string.bluetooth_disabled_description);
    val actionName = context.getString(R.string.settings)
    // A fixed id means repeated calls replace the one Bluetooth notification instead of stacking
    // copies.
    val id = 4042

    val mNotificationManager = context!!.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager

    // The notification channel only needs to be created once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            // Configure the notification channel.
            val notificationChannelName = "NokeNotificationChannel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationChannelName, importance)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    // Intent that opens the Bluetooth settings
    val notifyIntent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
    // Request code 0 with no update flag means an equal existing PendingIntent is returned
    // unchanged. This one intent serves both the tap and the action button.
    val actionRequestPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    // Create an explicit intent for an Activity in your app
    val loginIntent = Intent(context, LoginActivity::class.java)
    val resultPendingIntent = TaskStackBuilder.create(context).run {
        // Add the intent, which inflates the back stack

        addParentStack(LoginActivity::class.java)
        addNextIntent(loginIntent)
        // Get the PendingIntent containing the entire back stack

        getPendingIntent(getUniqueId(),
                PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).apply {
        setContentTitle(title)
        setContentText(message)
        setContentIntent(actionRequestPendingIntent)
        setSmallIcon(R.drawable.ic_new_notif_white)
        setAutoCancel(true)
        setOnlyAlertOnce(true)
        addAction(R.drawable.cloud_icon, actionName, actionRequestPendingIntent)
    }

    // Build the notification.
    val notification = notificationBuilder.build()
    // Use the NotificationManager to show the notification
    mNotificationManager.notify(id, notification)
}

/**
 * Posts a fixed "need more time" title with Yes and No actions that fire the caller's intents,
 * under the caller's id.
 */
fun createEnableMotionNotification(id: Int, message: String, context: Context, yesPendingIntent: PendingIntent, noPendingIntent: PendingIntent) {

    val mNotificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE) as NotificationManager

    // The notification channel only needs to be created once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            // Configure the notification channel.
            val notificationChannelName = "NokeNotificationChannel"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationChannelName, importance)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }


    // Create an explicit intent for an Activity in your app
    val notifyIntent = Intent(context, LoginActivity::class.java)

    // Create an artificial back stack.
    val resultPendingIntent = TaskStackBuilder.create(context).run {
        // Add the intent, which inflates the back stack

        addParentStack(LoginActivity::class.java)
        addNextIntent(notifyIntent)
        // Get the PendingIntent containing the entire back stack

        getPendingIntent(getUniqueId(),
                PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID).apply {
        setContentTitle(context.getString(R.string.need_more_time))
        setContentText(message)
        setContentIntent(resultPendingIntent)
        setSmallIcon(R.drawable.ic_new_notif_white)
        setAutoCancel(true)
        setOnlyAlertOnce(true)
        addAction(R.drawable.act_unlocked, context.getString(R.string.yes), yesPendingIntent)
        addAction(R.drawable.act_locked, context.getString(R.string.no), noPendingIntent)
    }

    // Build the notification.
    val notification = notificationBuilder.build()
    // Use the NotificationManager to show the notification
    mNotificationManager.notify(id, notification)
}

/**
 * getMyMemoryState fills in the state of this whole process, not of any one activity. Both
 * FOREGROUND and VISIBLE count as foregrounded.
 */
private fun foregrounded(): Boolean {
    val appProcessInfo = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(appProcessInfo)
    return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
}

/**
 * parseColor throws on a color string it cannot parse. Any exception falls back to colorPrimary,
 * so this never throws.
 */
fun getMainColor(context: Context): Int {
    return try {
        Color.parseColor(SharedPreferencesHelper(context).mainColor)
    } catch(e: Exception) {
        ContextCompat.getColor(context, R.color.colorPrimary)
    }
}

/**
 * Takes the last four digits of the millisecond clock, e.g. 123456789 % 10000 = 6789, so the range
 * is 0..9999. Calls made exactly a multiple of 10 seconds apart, or within the same millisecond,
 * return the same value.
 */
private fun getUniqueId(): Int {
    return (System.currentTimeMillis() % 10000).toInt()
}
