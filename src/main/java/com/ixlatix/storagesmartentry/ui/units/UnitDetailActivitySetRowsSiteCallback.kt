/*
 * Appends a checkout row to UnitDetailActivity's rows when site data arrives, but only if the
 * unit's userUUID matches the one saved in shared preferences and the site has move-out enabled.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.DetailObject

internal class UnitDetailActivitySetRowsSiteCallback(
    private val activity: UnitDetailActivity
): (SESite) -> Unit {

    override fun invoke(site: SESite) {
        // No adapter refresh happens here, and each call that passes both checks appends one more
        // row.
        if (activity.unit.userUUID == SharedPreferencesHelper(activity).userUUID && site.moveOutFeatureEnabled) {
            activity.rows.add(
                DetailObject(activity.getString(R.string.checkout), false, "")
            )
        }
    }
}
