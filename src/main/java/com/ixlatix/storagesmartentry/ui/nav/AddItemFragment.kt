/*
 * Shows a full-screen dialog with two add options whose labels and reported actions depend on
 * whether PermissionHelper says the user is a client. Tapping an option's row or its arrow passes
 * one of the companion action strings to delegate, and tapping the dismiss area closes the dialog.
 * Picking an option does not close the dialog by itself. onCreateView must call setViews before
 * setLabels, because setLabels writes labels and listeners onto the views that setViews looks up.
 */
package com.ixlatix.storagesmartentry.ui.nav

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.PermissionHelper

class AddItemFragment : DialogFragment() {

    interface AddFragmentListener {
        fun onItemSelected(title: String)
    }

    /**
     * These are the only values this dialog ever passes to onItemSelected.
     */
    companion object {
        const val ADD_FOB = "add fob"
        const val ADD_TENANT_FOB = "add tenant fob"
        const val ADD_UNIT = "add unit"
        const val ADD_USER = "add user"
    }

    /**
     * While this is null, taps on either option are ignored.
     */
    var delegate: AddFragmentListener? = null
    private lateinit var topAddLayout: LinearLayout
    private lateinit var topArrow: ImageView
    private lateinit var bottomAddLayout: LinearLayout
    private lateinit var bottomArrow: ImageView
    private lateinit var topText: TextView
    private lateinit var bottomText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, for the full-screen theme to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_add_item, container, false)
        dialog?.window?.attributes?.gravity = Gravity.FILL_HORIZONTAL
        this.setViews(view)
        this.setLabels()
        return view
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog window exists, so the dialog fills the whole
        // screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun setViews(view: View) {
        view.findViewById<View>(R.id.dismiss_view).setOnClickListener {
            this.dismiss()
        }
        topAddLayout = view.findViewById(R.id.top_add_layout)
        topArrow = view.findViewById(R.id.top_arrow)
        bottomAddLayout = view.findViewById(R.id.bottom_add_layout)
        bottomArrow = view.findViewById(R.id.bottom_arrow)
        topText = view.findViewById(R.id.top_add_title)
        bottomText = view.findViewById(R.id.bottom_add_title)
    }

    private fun setLabels() {
        // With no attached activity, nothing is labelled or wired, so neither option responds.
        // Clients get share unit (ADD_USER) and add fob (ADD_FOB). Other users get add unit
        // controller (ADD_UNIT) and add fob to tenant (ADD_TENANT_FOB).
        activity?.let { activity ->
            val isClient = PermissionHelper(activity).isClient()
            if (isClient) {
                topText.text = getString(R.string.share_unit)
                topAddLayout.setOnClickListener { clickedItem(ADD_USER) }
                topArrow.setOnClickListener { clickedItem(ADD_USER) }

                bottomText.text = getString(R.string.add_fob)
                bottomAddLayout.setOnClickListener { clickedItem(ADD_FOB) }
                bottomArrow.setOnClickListener { clickedItem(ADD_FOB) }
            } else {
                topText.text = getString(R.string.add_unit_controller)
                topAddLayout.setOnClickListener { clickedItem(ADD_UNIT) }
                topArrow.setOnClickListener { clickedItem(ADD_UNIT) }

                bottomText.text = getString(R.string.add_fob_to_tenant)
                bottomAddLayout.setOnClickListener { clickedItem(ADD_TENANT_FOB) }
                bottomArrow.setOnClickListener { clickedItem(ADD_TENANT_FOB) }
            }
        }
    }

    private fun clickedItem(title: String) {
        delegate?.onItemSelected(title)
    }
}
