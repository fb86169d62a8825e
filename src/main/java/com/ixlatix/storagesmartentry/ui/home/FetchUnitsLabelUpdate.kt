/*
 * Updates the home fragment's entries label from a unit count, and is used as a callback that
 * takes an Int. The work is posted to the UI thread, so it can be invoked from any thread. Clients
 * always see a fixed locate-unit label, and the count is ignored.
 */
package com.ixlatix.storagesmartentry.ui.home

import androidx.fragment.app.FragmentActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.PermissionHelper

internal class FetchUnitsLabelUpdate :
    (Int) -> Unit {
    private var activity: FragmentActivity
    private var fragment: HomeFragment

    constructor(activity: FragmentActivity, homeFragment: HomeFragment) {
        this.activity = activity
        fragment = homeFragment
    }

    override operator fun invoke(count: Int) {
        activity.runOnUiThread {
            val permissionHelper: PermissionHelper = PermissionHelper(activity)
            if (permissionHelper.isClient()) {
                fragment.entriesLabel.text = fragment.getString(R.string.locate_unit)
            } else {
                // For non-clients, a count of exactly 1 picks the singular string. Any other
                // value, including 0, is formatted into the count string, so 3 gives the
                // count_units text filled with "3".
                if (count == 1) {
                    fragment.entriesLabel.text = fragment.getString(R.string.one_unit)
                } else {
                    fragment.entriesLabel.text =
                        fragment.getString(R.string.count_units, count.toString())
                }
            }
        }
    }
}
