/*
 * Shows the switch-site button only when there is more than one site, as a callback that takes the
 * site count. The update is posted to the UI thread.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.view.View
import androidx.fragment.app.FragmentActivity

internal class SwitchSiteButtonUpdate(private val activity: FragmentActivity, private val fragment: HomeFragment) :
    (Int) -> Unit {
    override operator fun invoke(sitesSize: Int) {
        activity.runOnUiThread {
            // A count of 1 or less hides the button, because there is no other site to switch to.
            if (sitesSize > 1) {
                fragment.switchSiteButton.visibility = View.VISIBLE
            } else {
                fragment.switchSiteButton.visibility = View.GONE
            }
        }
    }
}
