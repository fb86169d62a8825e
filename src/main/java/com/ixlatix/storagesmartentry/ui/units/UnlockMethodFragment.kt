/*
 * Bottom sheet that offers three unlock choices, each button mapped to an UnlockMethod value. A
 * tap reports the value to the hosting activity and then dismisses the sheet. When the dialog has
 * a window, it is made non-cancelable, so a button is the way to close it.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.UnlockMethod

class UnlockMethodFragment: BottomSheetDialogFragment() {

    lateinit var manualView: LinearLayout
    lateinit var oneStepView: LinearLayout
    lateinit var defaultView: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_unlock_method, container, false)

        manualView = view.findViewById(R.id.manual_button)
        oneStepView = view.findViewById(R.id.one_touch_button)
        // The default button maps to UnlockMethod.None.
        defaultView = view.findViewById(R.id.default_button)

        manualView.setOnClickListener {
            didSelectButton(UnlockMethod.Manual)
        }
        oneStepView.setOnClickListener {
            didSelectButton(UnlockMethod.OneStep)
        }
        defaultView.setOnClickListener {
            didSelectButton(UnlockMethod.None)
        }

        return view
    }

    /**
     * Anchors the sheet to the bottom, makes the window background transparent so only the layout
     * draws, and removes the dim behind it.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        if (dialog.window != null) {
            dialog.window!!.setGravity(Gravity.BOTTOM)
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setCancelable(false)
        }
    }

    /**
     * The host activity must implement UnlockMethodListener, or the cast throws; the listener is
     * called before the sheet is dismissed.
     */
    fun didSelectButton(method: UnlockMethod) {
        (activity as UnlockMethodListener).methodChanged(method)
        dismiss()

    }
}
