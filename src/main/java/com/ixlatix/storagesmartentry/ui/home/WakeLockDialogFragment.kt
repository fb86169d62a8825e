/*
 * Shows a bottom sheet of instructions for waking a lock, which closes itself once the device
 * controller discovers the lock it is waiting for. When the view is created, the fragment assigns
 * itself as the delegate of the shared NokeDeviceController. After that, didDiscover compares each
 * discovered device's mac with the mac field. A "don't show again" link appears only when
 * showButton is true, and tapping it stores a preference before closing. Apart from the forwarded
 * error callback, the other controller callbacks do nothing.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.SEError

class WakeLockDialogFragment : BottomSheetDialogFragment(), NokeDeviceController.DeviceControllerDelegate {

    companion object {
        val TAG: String = WakeLockDialogFragment::class.java.simpleName
    }

    private lateinit var instructionView: TextView
    private lateinit var imageView: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var dontShowAgainButton: TextView

    /**
     * Set this before showing the sheet. didDiscover closes the sheet when a discovered device has
     * this mac.
     */
    var mac: String? = null
    var showButton = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.wake_lock_bottom_sheet_dialog, container, false)
        setViews(view)
        setListeners()

        if (activity != null) {
            // Registration happens only while an activity is attached. A detached fragment never
            // receives discovery callbacks, so it never closes itself.
            NokeDeviceController.getInstance(activity as Context).delegate = this
        }
        return view
    }

    private fun setViews(view: View) {
        instructionView = view.findViewById(R.id.wake_lock_instructions)
        imageView = view.findViewById(R.id.image_view)
        closeButton = view.findViewById(R.id.close_button)
        dontShowAgainButton = view.findViewById(R.id.dont_show_again)

        // showButton is read only once, at view creation, so changing it afterwards does not show
        // or hide the link.
        dontShowAgainButton.visibility = if (showButton) View.VISIBLE else View.GONE
    }

    private fun setListeners() {
        closeButton.setOnClickListener {
            dismiss()
        }
        dontShowAgainButton.setOnClickListener {
            dontShowAgain()
        }
    }

    private fun dontShowAgain() {
        // When there is no activity, the preference is not written and the sheet stays open.
        activity?.let {
            SharedPreferencesHelper(it).showNokeOneInstructions = false
            dismiss()
        }
    }

    // NokeDeviceController.DeviceControllerDelegate

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        // Discoveries of any other device, or of the same device under a different mac string,
        // leave the sheet open.
        if (noke.mac == mac) {
            this.dismiss()
        }
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {}

    override fun didConnect(noke: NokeDevice) {}

    override fun didDisconnect(noke: NokeDevice) {}

    override fun didDismissError() {}

    override fun didUnlock(noke: NokeDevice) {}

    override fun didError(device: NokeDevice?, e: SEError?) {
        // Errors are passed to the interface's default implementation without any handling in this
        // fragment.
        super.didError(device, e)
    }
}
