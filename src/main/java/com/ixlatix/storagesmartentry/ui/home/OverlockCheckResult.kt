/*
 * Handles the result of an overlock check by opening OutOfScheduleActivity with type "overlock".
 * It does this only when the tenant has an overlocked unit and demo mode is off.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

internal class OverlockCheckResult : (Boolean) -> Unit {
    private var activity: FragmentActivity
    private var fragment: HomeFragment

    constructor(activity: FragmentActivity, homeFragment: HomeFragment) {
        this.activity = activity
        fragment = homeFragment
    }

    override operator fun invoke(hasOverlock: Boolean) {
        // Demo mode suppresses the screen even when an overlock is reported. When hasOverlock is
        // false, && short-circuits, so preferences are never read.
        val shouldShow =
            hasOverlock && !SharedPreferencesHelper(activity)
                .demoMode
        if (shouldShow) {
            // The launch is posted to the UI thread, so this callback can be invoked from a
            // background thread.
            activity.runOnUiThread {
                val i = Intent(activity, OutOfScheduleActivity::class.java)
                i.putExtra("type", "overlock")
                fragment.startActivity(i)
            }
        }
    }
}
