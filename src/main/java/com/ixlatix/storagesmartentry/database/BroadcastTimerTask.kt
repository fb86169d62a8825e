/*
 * Broadcasts the held intent through the helper's context when the timer fires, then runs the
 * optional completion if one was given.
 */
package com.ixlatix.storagesmartentry.database

import android.content.Intent
import java.util.TimerTask

internal class BroadcastTimerTask (
    private val helper: DatabaseHelper,
    private val intent: Intent,
    private val completion: (() -> Unit)?
) : TimerTask() {

    override fun run() {
        helper.context.sendBroadcast(intent)
        completion?.invoke()
    }

}
