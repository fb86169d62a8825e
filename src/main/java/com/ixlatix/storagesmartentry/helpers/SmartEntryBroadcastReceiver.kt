package com.ixlatix.storagesmartentry.helpers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.sliceproviders.SmartEntrySliceProvider

/**
 * Target of the notification actions: "unlock" of the lock-nearby notification (NokeDeviceController), and
 * the "need more time?" answers of the motion notification (yes turns the lock's front motion sensor
 * on, so that movement keeps the unit from being reported as left open; no only dismisses). Each
 * action dismisses the notification whose id it carries. The slice's unit choice is shown by
 * the slice provider once stored here.
 */
class SmartEntryBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationId = intent.getIntExtra(JobSchedulerService.EXTRA_NOTIFICATION_ID, 0)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)
        val mac = intent.getStringExtra("extraMacAddress")
        when (intent.action) {
            JobSchedulerService.UNLOCK_ACTION -> mac?.let { NokeDeviceController.getInstance(context).clickUnlock(it, context) }
            "motionYesAction" -> DatabaseHelper(context).deviceByMac(mac) { device ->
                device?.let { ApiClient(context).editLock(it.uuid, frontMotion = true) {} }
            }
            SmartEntrySliceProvider.SLICE_PROVIDER_UNIT_SELECTED -> {
                SmartEntrySliceProvider.selectedUnitUUID = intent.getStringExtra("unitUUID")
                context.contentResolver.notifyChange(SmartEntrySliceProvider.selectUnitSliceUri, null)
            }
        }
    }
}
