/*
 * Handles incoming Firebase Cloud Messaging traffic. A data payload with an "event" key either
 * reloads the user's locks through ApiClient or, for a motion-delay event, looks up the device by
 * MAC and has JobSchedulerService send a motion notification. A notification payload is turned
 * into a system notification by displayNotification, which asks getPendingIntent for a tap action.
 * That action exists only for the "manager_request_access" click action, where it opens
 * HandleAccessRequestActivity with the unit and message. onNewToken forwards each new registration
 * token to the server. One message can carry both kinds of payload, so both branches may run for
 * it.
 */
package com.ixlatix.storagesmartentry.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.JobSchedulerService
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.ui.units.HandleAccessRequestActivity

class SmartEntryFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        private const val TAG = "SEFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: ${remoteMessage.from}")

        Log.d(TAG, "Message data payload: ${remoteMessage.data}")

        Log.d(TAG, "click action: ${remoteMessage.notification?.clickAction}")

        if(remoteMessage.data.containsKey("unitUUID")){
        }
        if(remoteMessage.data.containsKey("event")){
            // Both "rental_status_changed" and "pms_sync_finished" lead to the same lock reload,
            // which is started here without waiting for its result.
            if (remoteMessage.data["event"] == "rental_status_changed" || remoteMessage.data["event"] == "pms_sync_finished") {
                ApiClient(this).getLocksByUser()
            }
            if (remoteMessage.data["event"] == "more_time_motion_delay") {
                (remoteMessage.data["mac"])?.let {
                    // The lookup reports through a callback, and nothing is sent when the message
                    // has no "mac" entry or no stored device matches it.
                    DatabaseHelper(this).deviceByMac(it) { device ->
                        if (device != null) {
                            // Below API 21 the motion-delay event is received but ignored.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                JobSchedulerService().sendEnableMotionNotification(device, this)
                            }
                        }
                    }
                }
            }
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body} " + "AND ID: ${remoteMessage.messageId}")
            // Only messages with a notification payload reach the system tray; data-only messages
            // end above.
            displayNotification(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendRegistrationToServer(token)
    }

    /**
     * Registers the FCM registration token with the app server.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String?) {
        // A null token is dropped without contacting the server.
        if (token != null)
            ApiClient(applicationContext).registerDevice(token)
    }

    private fun displayNotification(message: RemoteMessage){
        val notificationChannelId = "smart_entry_notif"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        message.notification?.let {
            val notificationBuilder = NotificationCompat.Builder(this)
                    .setContentTitle(it.title)
                    .setContentText(it.body)
                    .setSmallIcon(R.drawable.ic_new_notif_white)
                    .setColor(getMainColor(this))

            // Notification channels exist only from Android O; creating a channel whose ID is
            // already registered keeps the existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                        notificationChannelId,
                        "Storage Smart Entry Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
                notificationBuilder.setChannelId(notificationChannelId)
            }
            val pendingIntent: PendingIntent? = getPendingIntent(message)
            if (pendingIntent != null) {
                notificationBuilder.setContentIntent(pendingIntent)
            }
            // The fixed ID 0 means each new notification replaces any earlier one from this
            // service still on screen.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    private fun getPendingIntent (message: RemoteMessage): PendingIntent? {
        if (message.notification?.clickAction == "manager_request_access") { // SEND TO ACTIVITY TO ALLOW
            val unitRequestAccessIntent = Intent(applicationContext, HandleAccessRequestActivity::class.java)
            // The unit comes from the data payload and is null when that key is absent.
            unitRequestAccessIntent.putExtra("unitUUID", message.data["unitUUID"])
            unitRequestAccessIntent.putExtra("message", message.notification?.body)
            // FLAG_IMMUTABLE exists only from API 23, hence the version check. With request code 0
            // and FLAG_UPDATE_CURRENT, a later access request overwrites the extras held by an
            // earlier, still-pending notification.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            return PendingIntent.getActivity(applicationContext, 0, unitRequestAccessIntent, flags)
        }
        return null
    }
}
