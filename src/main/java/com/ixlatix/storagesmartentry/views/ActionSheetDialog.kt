/*
 * Shows a non-cancelable bottom sheet with an optional title and message and one tappable row per
 * entry in actions. The rows are built once inside onCreateView, so actions must be assigned
 * before the fragment is shown. Tapping a row runs that action's handler and then dismisses the
 * sheet. The last row hides its separator.
 */
package com.ixlatix.storagesmartentry.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R

class ActionSheetDialog(val title: String? = null, val message: String? = null) : BottomSheetDialogFragment() {

    /**
     * Read only while the view is being built, so later assignments never add or remove rows.
     */
    var actions = listOf<ActionSheetDialogAction>()

    private lateinit var titleTextView: TextView
    private lateinit var messageTextView: TextView
    private lateinit var buttonLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         val view = inflater.inflate(R.layout.action_sheet_dialog_layout, container, false)
        setViews(view)
        titleTextView.text = title
        messageTextView.text = message
        // Back presses and outside taps no longer close the sheet, so tapping a row is the only
        // path that dismisses it.
        setCancelable(false)
        // Title, message and actions are not saved, so a sheet the system recreates closes.
        if (savedInstanceState != null) dismiss()

        for (action in actions) {
            // Uses data class equality: with two ("Delete", null) actions, both rows match the
            // last one and both lose their separator.
            addAction(action, inflater, container, action == actions.last())
        }

        return view
    }

    private fun setViews(view: View) {
        titleTextView = view.findViewById(R.id.title_tv)
        messageTextView = view.findViewById(R.id.message_tv)
        buttonLayout = view.findViewById(R.id.button_layout)
    }

    private fun addAction(action: ActionSheetDialogAction, inflater: LayoutInflater, container: ViewGroup?, isLast: Boolean = false) {
        val view = inflater.inflate(R.layout.action_sheet_dialog_action_layout, container, false)
        view.findViewById<TextView>(R.id.title).text = action.title
        view.setOnClickListener {
            // The handler runs before dismiss, so it runs while the sheet is still attached.
            action.handler?.invoke()
            dismiss()
        }

        if (isLast) {
            view.findViewById<View>(R.id.separator).visibility = View.GONE
        }

        buttonLayout.addView(view)
    }
}
