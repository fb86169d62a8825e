/*
 * Handles the result of turning off sharing with managers for UnitDetailActivity's unit. On
 * success it clears the flag, calls getLocksByUser and redraws the list; on error it shows a
 * dialog.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.SEError

internal class UnitDetailActivityRevokeCallback(
    private val activity: UnitDetailActivity
) : (SEError?) -> Unit {

    override fun invoke(error: SEError?) {
        when (error) {
            null -> {
                // The flag is changed before notifyDataSetChanged so that the redraw reads false;
                // both branches run on the UI thread because they touch views.
                activity.runOnUiThread {
                    activity.unit.shareWManagers = false
                    ApiClient(activity).getLocksByUser()
                    activity.recyclerView.adapter?.notifyDataSetChanged()
                }
            }
            else -> {
                activity.runOnUiThread {
                    activity.errorDialog(error)
                }
            }
        }
    }
}
