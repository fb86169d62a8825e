/*
 * Handles the result of turning on sharing with managers for UnitDetailActivity's unit. It mirrors
 * the revoke callback except that success sets shareWManagers to true before calling
 * getLocksByUser and redrawing.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.SEError

internal class UnitDetailActivityShareCallback(
    private val activity: UnitDetailActivity
) : (SEError?) -> Unit {

        override fun invoke(error: SEError?) {
            when (error) {
                null -> {
                    // All of this work runs on the UI thread because it changes the adapter; the
                    // flag is set first so notifyDataSetChanged redraws with the shared state.
                    activity.runOnUiThread {
                        activity.unit.shareWManagers = true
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
