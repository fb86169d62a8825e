package com.ixlatix.storagesmartentry.services

import android.app.Activity
import com.ixlatix.storagesmartentry.BuildConfig
import com.ixlatix.storagesmartentry.ui.login.LoginValidateActivity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * Sends a firmware image to a lock or fob in its update mode (Nordic DFU); UpdateFirmwareActivity starts
 * it through DfuServiceInitiator and follows its progress.
 */
class DfuService : DfuBaseService() {

    /** A tap on the update's notification opens the app from its start. */
    override fun getNotificationTarget(): Class<out Activity> = LoginValidateActivity::class.java

    override fun isDebug(): Boolean = BuildConfig.DEBUG
}
