/*
 * Shows the QR layout when there are doors and hides it otherwise, as a callback that takes a door
 * count. The change is posted to the UI thread.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.view.View
import androidx.fragment.app.FragmentActivity

internal class QrLockVisibilityUpdate(private val activity: FragmentActivity, private val fragment: HomeFragment) :
    (Int) -> Unit {
    override operator fun invoke(numDoors: Int) {
        activity.runOnUiThread {
            // Only a count of exactly 0 hides the layout; every other value shows it.
            if (numDoors == 0) {
                fragment.qrLayout.visibility = View.GONE
            } else {
                fragment.qrLayout.visibility = View.VISIBLE
            }
        }
    }
}
