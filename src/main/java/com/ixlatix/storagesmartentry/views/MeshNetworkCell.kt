/*
 * Renders one persisted device as a list row showing its name, MAC, icon, sync indicator, mesh
 * signal strength, hop and gateway names, and how long ago its mesh data was updated. The child
 * views are bound in onFinishInflate, so showData can only run after inflation. Hop and gateway
 * names come from asynchronous database lookups. Their callbacks post to the UI thread and write
 * only if mDevice still holds the same item, so a recycled row never shows another device's names.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.offsetFrom
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.viewmodels.PersistedNokeDeviceViewModel
import java.util.Date
import org.jetbrains.anko.runOnUiThread

class MeshNetworkCell @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RecyclerViewCell<Any> {

    lateinit var title: TextView
    lateinit var detail: TextView
    lateinit var deviceImage: ImageView
    lateinit var syncIcon: SyncIcon
    lateinit var strengthTextView: TextView
    lateinit var strengthImage: ImageView
    lateinit var hopName: TextView
    lateinit var gatewayName: TextView
    lateinit var lastUpdateLabel: TextView


    /**
     * Identity of the item last passed to showData; the lookup callbacks compare against it to
     * drop results that arrive after the cell was rebound.
     */
    var mDevice: PersistedNokeDevice? = null

    override fun onFinishInflate() {
        super.onFinishInflate()

        title = findViewById(R.id.name_view)
        detail = findViewById(R.id.detail_view)
        deviceImage = findViewById(R.id.image_view)
        syncIcon = findViewById(R.id.sync_icon)
        strengthTextView = findViewById(R.id.signal_strength_text)
        strengthImage = findViewById(R.id.signal_strength)
        hopName = findViewById(R.id.hop_name)
        gatewayName = findViewById(R.id.gateway_name)
        lastUpdateLabel = findViewById(R.id.last_updated)


    }

    /**
     * Items that are not PersistedNokeDevice are ignored and leave the previous content in place.
     */
    override fun showData(item: Any) {
        if (item is PersistedNokeDevice) {
            mDevice = item
            val vm = PersistedNokeDeviceViewModel(item, context)
            title.text = vm.name
            detail.text = vm.mac
            deviceImage.setImageDrawable(vm.icon)
            syncIcon.visibility = vm.syncIconVisibility
            strengthTextView.text = vm.meshStrengthText
            strengthImage.setImageDrawable(vm.meshStrengthImage)

            // Hop connection info
            hopName.text = "-"
            gatewayName.text = "-"
            // The "-" placeholders are reset on every bind and stay when hopMac is null or 8
            // characters or fewer; lookups run only for longer values, such as a 12-character MAC.
            if ((item.hopMac ?: "").length > 8) {
                // A HOP was used to connect to the device
                val hopMac = (item.hopMac ?: "").takeLast(8)
                // Only the last 8 characters of hopMac form the lookup key, e.g. "0011AABBCCDD"
                // becomes "AABBCCDD".
                val db = DatabaseHelper(context)
                db.hopDevice(hopMac) { hop -> context.runOnUiThread {
                    // The identity check, not equality, ensures a rebound cell ignores this late
                    // result.
                    if (mDevice === item) hopName.text = hop?.name ?: "-"
                } }
                // The gateway is looked up by the full gatewayMac, or an empty string when null,
                // and its serial is shown.
                DatabaseHelper(context).fetchGatewayByMac(item.gatewayMac ?: "") { gateway ->
                    context.runOnUiThread {
                        if (mDevice === item) gatewayName.text = gateway?.serial ?: "-"
                    }
                }
            }

            // Last Update
            val df = DateFormatHelper().date(item.meshUpdatedTime)
            // When the date helper returns null, the label is hidden so no stale age from a
            // recycled row remains.
            if (df != null) {
                val offset = Date().offsetFrom(df)
                // The text is the updated string, the offset and the ago string joined by single
                // spaces.
                val str = context.getString(R.string.updated) + " " + offset + " " + context.getString(R.string.ago)
                lastUpdateLabel.text = str
                lastUpdateLabel.visibility = View.VISIBLE
            } else {
                lastUpdateLabel.visibility = View.GONE
            }
        }
    }
}
