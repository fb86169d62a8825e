/*
 * Builds a one-choice picker dialog. onCreateView inflates the layout, and setViews binds the
 * heading, list and cancel view and shows title. setListeners then wires cancel and row taps, and
 * an ArrayAdapter over titles fills the list. setViews must run before setListeners, since
 * setListeners reads the lateinit fields that setViews assigns.
 */
package com.ixlatix.storagesmartentry.ui.selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixlatix.storagesmartentry.R

/**
 * Shows titles as a tappable list under a heading; a tap reports its index to listener and closes
 * the dialog. The system recreates it with the empty defaults, and it then closes.
 */
class SelectItemDialogFragment(private val title: String = "", private val titles: List<String> = emptyList(), val listener: ItemSelectedListener? = null) : DialogFragment(), AdapterView.OnItemClickListener {

    private lateinit var nameTextView: TextView
    private lateinit var listView: ListView
    private lateinit var cancelButton: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_select_item_dialog, container, false)

        setViews(view)
        setListeners()
        // The view is still built and returned on this pass even though a non-null saved state
        // sends the dismiss right away.
        if (savedInstanceState != null) dismiss()

        // Without an attached context no adapter is set, and the list shows no rows.
        context?.let { context ->
            val adapter = ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, this.titles)
            listView.adapter = adapter
        }

        return view
    }

    private fun setViews(view: View) {
        nameTextView = view.findViewById(R.id.title)
        listView = view.findViewById(R.id.list_view)
        cancelButton = view.findViewById(R.id.cancel)

        nameTextView.text = this.title
    }

    private fun setListeners() {
        cancelButton.setOnClickListener { cancelTapped() }

        listView.onItemClickListener = this
    }

    private fun cancelTapped() {
        dismiss()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position equals the index in titles because the adapter keeps the list order. The
        // listener hears before the dialog closes, and a null listener only closes it.
        this.listener?.itemSelected(position)
        dismiss()
    }
}
