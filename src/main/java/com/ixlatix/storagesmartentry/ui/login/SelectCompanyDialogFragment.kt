/*
 * Shows a dialog that lists companies by name and reports the one the user taps to `listener`. The
 * caller must fill `companies` and set `listener` before the view is created, because
 * `onCreateView` builds the adapter once from the list as it is at that moment. Tapping a row
 * passes the company at the same index and then dismisses. Cancel dismisses without notifying
 * anyone.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.Company

class SelectCompanyDialogFragment : DialogFragment(), AdapterView.OnItemClickListener {

    private lateinit var listView: ListView
    private lateinit var cancelButton: TextView

    private lateinit var title: TextView

    var listener: CompanySelectedListener? = null

    var companies: ArrayList<Company> = ArrayList()

    companion object {
        val TAG: String = SelectCompanyDialogFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the dialog window's default background, so only what the inflated layout draws is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.fragment_select_company_dialog, container, false)
        setViews(view)
        setListeners()
        return view
    }

    private fun setViews(view: View) {
        listView = view.findViewById(R.id.list_view)
        cancelButton = view.findViewById(R.id.cancel)
        title = view.findViewById(R.id.title)

        // If the fragment has no context, no adapter is set and the list shows empty.
        this.context?.let { context ->
            val items = companies.map { it.name }
            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, items)

            listView.adapter = adapter
        }
    }

    private fun setListeners() {
        cancelButton.setOnClickListener {
            cancelTapped()
        }

        listView.onItemClickListener = this
    }

    private fun cancelTapped() {
        dismiss()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Log.d(TAG, "Item selected")
        // Indexes `companies` directly by row position, which assumes the list has not changed
        // since the adapter was built.
        listener?.companySelected(companies[position])
        dismiss()
    }
}
