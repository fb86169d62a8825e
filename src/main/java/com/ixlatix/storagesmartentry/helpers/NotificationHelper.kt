/*
 * Registers the device for push messages and keeps a persistent device identifier.
 */
package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.ixlatix.storagesmartentry.api.ApiClient
import java.util.UUID

class NotificationHelper {

    /**
     * Fetches the Firebase token asynchronously, so this returns before registration happens.
     * Failures are logged and dropped; a non-null token is sent to the server through
     * ApiClient.registerDevice.
     */
    fun registerForNotifications(context: Context) {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e("Application", "getInstanceID failed: " + task.exception?.message)
                    return@addOnCompleteListener
                }

                // Get new token
                val token = task.result

                // Log and register
                if (token != null) {
                    Log.d("NotifHelper", "Received token: " + token)
                    var apiClient = ApiClient(context)
                    apiClient.registerDevice(token)
                }
            }
    }

    /**
     * Created once as an uppercase random UUID and stored, then returned unchanged on later calls.
     */
    fun getDeviceUUID(context: Context): String {
        var deviceUUID = SharedPreferencesHelper(context).getDeviceUUID()
        if(deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString().uppercase()
            SharedPreferencesHelper(context).setDeviceUUID(deviceUUID)
        }
        return deviceUUID
    }
}
