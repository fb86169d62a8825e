/*
 * Lets the user pick Fahrenheit or Celsius as the temperature display and returns the choice to
 * the calling activity. It acts as data source and delegate for a SectionedAdapter, reusing the
 * hardware type selection layout and the basic cell. The chosen value is the localized label
 * string, placed under the key "selectedType" with RESULT_OK, after which the activity finishes.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.BasicCell

class SelectTemperatureDisplayActivity: AppCompatActivity(), AdapterDataSource, AdapterDelegate {
    companion object {
        val TAG: String = SelectTemperatureDisplayActivity::class.java.simpleName
    }

    private lateinit var recyclerView: RecyclerView
    private var rows = arrayOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_hardware_type)
        recyclerView = findViewById(R.id.recycler_view)
        // Filling rows before the adapter is set matters: numberOfRows would otherwise report
        // zero, and the list would stay empty since nothing later notifies the adapter.
        setRows()
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.adapter = adapter
    }

    private fun setRows() {
        rows = arrayOf(
            getString(R.string.fahrenheit), getString(R.string.celsius)
        )
    }

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.basic_cell, parent, false)
        return BasicCell(view)
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? BasicCell)?.textView?.text = rows[indexPath.row]
    }

    /**
     * indexPath.row indexes rows directly, so with one section row 0 gives Fahrenheit and row 1
     * gives Celsius.
     */
    override fun itemTapped(indexPath: IndexPath) {
        val intent = Intent()
        intent.putExtra("selectedType", rows[indexPath.row])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
