/*
 * Asks the user to confirm before opening a site's address in a maps app, as a callback that takes
 * an SESite.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.app.AlertDialog
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.ui.MainActivity

internal class OpenMapsSiteAction : (SESite) -> Unit {
    private var activity: MainActivity
    private var fragment: HomeFragment

    constructor(activity: MainActivity, homeFragment: HomeFragment) {
        this.activity = activity
        fragment = homeFragment
    }

    override operator fun invoke(site: SESite) {
        // Pressing the positive button passes site.fullAddress() to the activity's openMaps.
        // Pressing the negative button only closes the dialog. The title text is read through the
        // fragment, and the activity is the dialog's context.
        val builder = AlertDialog.Builder(activity)
            .setTitle(fragment.getString(R.string.open_in_maps))
            .setPositiveButton(
                R.string.open
            ) { dialog, which ->
                activity.openMaps(
                    site.fullAddress()
                )
            }
            .setNegativeButton(
                R.string.cancel
            ) { dialog, which ->
            }
        val alertDialog = builder.create()
        alertDialog.show()
    }
}
