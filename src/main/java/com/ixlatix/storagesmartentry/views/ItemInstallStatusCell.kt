/*
 * Renders one install-progress row in a RecyclerView list, for either a gateway or a device, with
 * a name, an identifier and a set of step indicators coloured green (done) or red (not done). Each
 * load overload sets the visibility of the optional rows itself, because a recycled holder may
 * still show rows from a previous item of the other kind. For a gateway, only the online and
 * complete steps are shown, and both follow the gateway's online flag. For a device, keypads show
 * all five steps, and other devices show only setup, online and complete.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.extensions.getColorHelper

class ItemInstallStatusCell(view: View) : RecyclerView.ViewHolder(view) {

    var title: TextView = view.findViewById(R.id.title_tv)
    var description: TextView = view.findViewById(R.id.description_tv)
    var detail: TextView = view.findViewById(R.id.detail_tv)

    var setupView: RelativeLayout = view.findViewById(R.id.setup_view)
    var onlineView: RelativeLayout = view.findViewById(R.id.online_view)
    var installedView: RelativeLayout = view.findViewById(R.id.installed_view)
    var testedView: RelativeLayout = view.findViewById(R.id.tested_view)
    var completeView: RelativeLayout = view.findViewById(R.id.complete_view)

    var setupIndicator: ImageView = view.findViewById(R.id.setup_indicator)
    var onlineIndicator: ImageView = view.findViewById(R.id.online_indicator)
    var installedIndicator: ImageView = view.findViewById(R.id.installed_indicator)
    var testedIndicator: ImageView = view.findViewById(R.id.tested_indicator)
    var completeIndicator: ImageView = view.findViewById(R.id.complete_indicator)

    /**
     * The gateway's comment goes in the detail line. Both the online and complete indicators take
     * their colour from the single online flag, so an offline gateway shows two red steps.
     */
    fun load(gateway: SEGateway, context: Context) {
        detail.visibility = View.VISIBLE
        // These rows are hidden explicitly because a recycled holder may have come from a keypad
        // row that made them visible.
        setupView.visibility = View.GONE
        installedView.visibility = View.GONE
        testedView.visibility = View.GONE

        title.text = gateway.name
        description.text = gateway.serial
        detail.text = gateway.comment

        if (gateway.online) {
            onlineIndicator.background.setColorFilter(context.getColorHelper(R.color.unlockedGreen), PorterDuff.Mode.SRC_ATOP)
            completeIndicator.background.setColorFilter(context.getColorHelper(R.color.unlockedGreen), PorterDuff.Mode.SRC_ATOP)
        } else {
            onlineIndicator.background.setColorFilter(context.getColorHelper(R.color.nokeRed), PorterDuff.Mode.SRC_ATOP)
            completeIndicator.background.setColorFilter(context.getColorHelper(R.color.nokeRed), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * The detail line is hidden for every device. Each shown indicator gets its own condition, so
     * steps can be green or red independently of each other.
     */
    fun load(device: PersistedNokeDevice, context: Context) {
        detail.visibility = View.GONE

        if (device.isKeypad) {
            setupView.visibility = View.VISIBLE
            installedView.visibility = View.VISIBLE
            testedView.visibility = View.VISIBLE

            title.text = device.name
            description.text = device.mac

            // For a keypad, setup counts as done only when the sync flag is not "setup" and
            // installStep is non-zero. For example, a flag of "done" with installStep 0 stays red.
            setIndicatorColor(context, setupIndicator, device.syncFlag != "setup" && device.installStep != 0)
            // Online is green only when gwDelinquent is exactly 0. Any other value gives red.
            setIndicatorColor(context, onlineIndicator, device.gwDelinquent == 0)
            // installStep thresholds: at step 2, installed is green and tested is red. Tested
            // turns green from step 3.
            setIndicatorColor(context, installedIndicator, device.installStep > 1)
            setIndicatorColor(context, testedIndicator, device.installStep > 2)
            setIndicatorColor(context, completeIndicator, device.installationComplete())

        } else {
            setupView.visibility = View.VISIBLE
            installedView.visibility = View.GONE
            testedView.visibility = View.GONE

            title.text = device.name
            description.text = device.mac

            // For a non-keypad device, setup depends only on the sync flag, and installStep is
            // ignored.
            setIndicatorColor(context, setupIndicator, device.syncFlag != "setup")
            setIndicatorColor(context, onlineIndicator, device.gwDelinquent == 0)
            setIndicatorColor(context, completeIndicator, device.installationComplete())
        }
    }

    // Green when the step is satisfied, red otherwise
    private fun setIndicatorColor(context: Context, indicator: ImageView, conditionSatisfied: Boolean) {
        // The SRC_ATOP colour filter tints the indicator's background drawable over its existing
        // pixels, so the drawable's shape is kept and only its colour changes.
        val color = if (conditionSatisfied) context.getColorHelper(R.color.unlockedGreen) else context.getColorHelper(R.color.nokeRed)
        indicator.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

}
