/*
 * Renders one list row for either a storage unit with its devices or a single persisted lock
 * device, choosing the layout by the runtime type passed to showData. Child views are looked up
 * once in onFinishInflate, and every display method relies on those lateinit references. For
 * units, a client user gets unlock and locate controls, while other users get the manager details:
 * size, price, sync state and a hold-open button whose state arrives through an async callback.
 * Taps go to the device controller, to the locate API call (whose result is shown as a dialog), or
 * to the delegate.
 */
package com.ixlatix.storagesmartentry.views

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.errors.ErrorDetailActivity
import com.ixlatix.storagesmartentry.viewmodels.ClientUnitViewModel
import com.ixlatix.storagesmartentry.viewmodels.ManagerUnitViewModel
import com.ixlatix.storagesmartentry.viewmodels.PersistedNokeDeviceViewModel

import org.jetbrains.anko.runOnUiThread

class ClientUnitCell : LinearLayout, RecyclerViewCell<Any> {

    /**
     * When true for a client user, the unlock button is hidden so the row only shows the unit.
     */
    var sharing: Boolean = false

    lateinit var name: TextView
    lateinit var detail: TextView
    lateinit var icon: ImageView
    lateinit var button: ConnectionStateButton

    lateinit var managerView: LinearLayout
    lateinit var price: TextView
    lateinit var size: TextView
    lateinit var offline: TextView
    lateinit var syncIcon: SyncIcon
    lateinit var moreBtn: ImageView
    lateinit var checkMark: ImageView
    lateinit var holdButton: Button
    lateinit var locateButton: Button
    lateinit var accessory: ImageView

    /**
     * Receives hold-button taps; if it is null, those taps do nothing.
     */
    var delegate: ClientUnitCellDelegate? = null

    /**
     * The last item passed to showData. Async callbacks compare against it by identity so that
     * results for an item the row no longer shows are dropped.
     */
    private var boundItem: Any? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Must finish before showData is called, because every display method uses the lateinit views
     * assigned here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        name = findViewById(R.id.name_view)
        detail = findViewById(R.id.detail_view)
        icon = findViewById(R.id.image_view)
        button = findViewById(R.id.unlock_btn)
        managerView = findViewById(R.id.manager_details)
        price = findViewById(R.id.price_text)
        size = findViewById(R.id.size_text)
        offline = findViewById(R.id.offline_text)
        syncIcon = findViewById(R.id.sync_icon)
        moreBtn = findViewById(R.id.btn_more)
        checkMark = findViewById(R.id.check_mark)
        holdButton = findViewById(R.id.hold_button)
        locateButton = findViewById(R.id.locate_btn)
        accessory = findViewById(R.id.accessory)
    }

    /**
     * Any other item type leaves the views unchanged, but it is still recorded as boundItem.
     */
    override fun showData(item: Any) {
        boundItem = item
        when (item) {
            is SEUnitandDevices -> {
                displayClientUnit(item)
            }
            is PersistedNokeDevice -> {
                displayDevice(item)
            }
        }
    }

    fun displayClientUnit(unit: SEUnitandDevices) {
        val viewModel = ClientUnitViewModel(unit, this.context)
        name.text = viewModel.name
        icon.setImageDrawable(viewModel.icon)
        button.setHardwareType(unit.unit.iconType)
        // The state is passed as its enum ordinal. If there is no first device, the button keeps
        // whatever state it last had.
        unit.getFirstDevice(context)?.connectionState?.let {
            button.setConnectionState(it.ordinal)
        }
        button.setOnClickListener {
            // The device is looked up when tapped, not when bound, so the unlock goes to whichever
            // device is first at that moment.
            unit.getFirstDevice(context)?.let {
                NokeDeviceController.getInstance(context).clickUnlock(it, context)
            }
        }
        // Computed before the async site lookup so the callback uses the sharing flag as it was at
        // bind time.
        val hideForSharing = sharing && PermissionHelper(context).isClient()
        SiteHelper.selectedSite(context) { site ->
            context.runOnUiThread {
                // GONE removes the button when sharing. INVISIBLE keeps its layout space when the
                // site's installer setting rules out unlocking.
                button.visibility = if (hideForSharing) View.GONE else if (viewModel.shouldShowUnlock(site.installerAccountsEnabled)) View.VISIBLE else View.INVISIBLE
            }
        }
        if (PermissionHelper(context).isClient()) {
            managerView.visibility = View.VISIBLE
            moreBtn.visibility = View.VISIBLE
            size.visibility = View.GONE
            price.visibility = View.GONE
            // Units with site-level access hide the detail line, and every other access type shows
            // it.
            detail.visibility = if (unit.unit.accessType == AccessType.Site) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (sharing) {
                // Hides the button at once. The site callback above later gives the same result,
                // since hideForSharing is true in this case.
                button.visibility = View.GONE
            }
            offline.text = viewModel.offlineString
            locateButton.visibility = viewModel.locateButtonVisibility
            locateButton.setOnClickListener {
                // Uses the raw devices list rather than getFirstDevice. A unit with no device, or
                // a device with no uuid, makes the tap do nothing.
                unit.devices.firstOrNull()?.uuid?.let {
                    locateTapped(it)
                }
            }
        } else {
            moreBtn.visibility = View.GONE
            managerView.visibility = View.VISIBLE
            // Manager details also set detail, size and price, which the client branch hides or
            // leaves unset.
            displayManagerDetails(unit)
        }
    }

    fun displayManagerDetails(unit: SEUnitandDevices) {
        val viewModel = ManagerUnitViewModel(unit, context)
        icon.setBackgroundColor(viewModel.iconBackgroundColor)
        detail.text = viewModel.detail
        size.text = viewModel.size
        price.text = viewModel.price
        offline.text = viewModel.offlineString
        syncIcon.visibility = viewModel.syncVisibility
        // Visibility is set right away, but the button's listener, color and label are only set
        // once the hold lookup calls back.
        if (unit.canAddHold(context)) {
            unit.hold(context) { hold ->
                context.runOnUiThread {
                    // Skips the update if the row was rebound to another item while the lookup
                    // ran, so a recycled row doesn't show another unit's hold.
                    if (boundItem !== unit) return@runOnUiThread
                    holdButton.setOnClickListener {
                        // The hold may be null here, meaning none exists, and the device uuid is
                        // fetched at tap time.
                        delegate?.holdButtonTapped(hold, unit.getHoldDevice(context)?.uuid)
                    }
                    // Three states: a hold starting in the future gives yellow "scheduled", a hold
                    // already in effect gives green "close", and no hold gives red "hold open".
                    hold?.let {
                        if (it.isInFuture()) {
                            holdButton.background.setColorFilter(context.getColorHelper(R.color.warningYellow), PorterDuff.Mode.SRC_ATOP)
                            holdButton.setText(R.string.scheduled)
                        } else {
                            holdButton.background.setColorFilter(context.getColorHelper(R.color.unlockedGreen), PorterDuff.Mode.SRC_ATOP)
                            holdButton.setText(R.string.close)
                        }
                    } ?: kotlin.run {
                        holdButton.background.setColorFilter(context.getColorHelper(R.color.nokeRed), PorterDuff.Mode.SRC_ATOP)
                        holdButton.setText(R.string.hold_open)
                    }
                }
            }
            holdButton.visibility = View.VISIBLE
        } else {
            holdButton.visibility = View.GONE
        }
    }

    fun displayDevice(device: PersistedNokeDevice) {
        val viewModel = PersistedNokeDeviceViewModel(device, context)
        name.text = viewModel.name
        detail.text = viewModel.mac
        icon.setImageDrawable(viewModel.icon)
        button.setHardwareType(device.hwType)
        // Only fob hardware gets the more button. All other hardware types hide it.
        if (device.hwType == HardwareType.Fob) {
            moreBtn.visibility = View.VISIBLE
        } else {
            moreBtn.visibility = View.GONE
        }
        locateButton.visibility = viewModel.locateButtonVisibility
        // Unlike the unit path, a persisted device always has a connection state, so it is always
        // applied.
        button.setConnectionState(device.connectionState.ordinal)
        button.setOnClickListener {
            NokeDeviceController.getInstance(context).clickUnlock(device, context)
        }
        locateButton.setOnClickListener {
            locateTapped(device.uuid)
        }
    }

    /**
     * The API callback passes null on success and an error object on failure. Each outcome shows a
     * dialog, posted to the UI thread.
     */
    fun locateTapped(lockUUID: String) {
        ApiClient(context).selfLockLocate(lockUUID) {
            if (it == null) {
                context.runOnUiThread {
                    AlertDialog.Builder(context)
                            .setTitle(R.string.locating_unit)
                            .setMessage(R.string.unit_controller_beep)
                            .setNegativeButton(R.string.ok) { _, _ ->
                            }.create().apply {
                                // Showing can throw if the window is no longer valid by the time
                                // the network reply arrives. The exception is logged instead of
                                // crashing.
                                try {
                                    this.show()
                                } catch (e: Exception) {
                                    Log.e("DIALOG", "Bad Token Exception")
                                }
                            }
                }
            } else {
                context.runOnUiThread {
                    // The error dialog uses the AppCompat builder. Its OK button only dismisses
                    // the dialog.
                    androidx.appcompat.app.AlertDialog.Builder(context).apply {
                        setTitle(R.string.error)
                        setPositiveButton(R.string.ok) { dialog, which ->

                        }
                        setMessage(it.message)
                    }.create().apply {
                        // A details button appears only for errors that ask for it. It starts
                        // ErrorDetailActivity with the error under the "error" extra, using the
                        // Context that runOnUiThread received.
                        if (it.shouldShowDetails()) {
                            setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.details)) { _, _ ->
                                val intent = Intent(this@runOnUiThread, ErrorDetailActivity::class.java)
                                intent.putExtra("error", it)
                                this@runOnUiThread.startActivity(intent)
                            }
                        }
                        this.show()
                    }

                }
            }
        }
    }

    /**
     * Sets the trailing icon for the row's accessory type and wires taps to report indexPath to
     * the given delegate.
     */
    fun setAccessoryType(type: AccessoryType, indexPath: IndexPath, delegate: AccessoryTappedDelegate? = null) {
        when (type) {
            AccessoryType.None -> {
                this.accessory.visibility = View.GONE
            }
            AccessoryType.Check -> {
                this.accessory.visibility = View.VISIBLE
                this.accessory.setImageDrawable(context.getDrawableHelper(R.drawable.ic_check_black_24dp))
            }
            AccessoryType.Info -> {
                this.accessory.visibility = View.VISIBLE
                this.accessory.setImageDrawable(context.getDrawableHelper(R.drawable.ic_baseline_info_24))
            }
            else -> {
            }
        }

        // The listener is replaced on every call, so a null delegate clears any earlier tap
        // handling.
        this.accessory.setOnClickListener {
            delegate?.accessoryTapped(indexPath)
        }
    }
}
