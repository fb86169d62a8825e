/*
 * Presents a single-section list of five notification language names and returns the tapped one to
 * the caller. The activity is both data source and delegate of a SectionedAdapter: the adapter
 * asks it for section and row counts, for cells and for binding, and reports taps back through
 * itemTapped. The result carries the localized label itself, not a code, so the caller receives
 * the text in the current app language.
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

class SelectNotifLanguageActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {
    companion object {
        val TAG: String = SelectNotifLanguageActivity::class.java.simpleName
    }

    private lateinit var recyclerView: RecyclerView
    private var rows = arrayOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_hardware_type)
        recyclerView = findViewById(R.id.recycler_view)
        // rows must be filled before the adapter is attached, because numberOfRows and bindData
        // read it.
        setRows()
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.adapter = adapter
    }

    private fun setRows() {
        rows = arrayOf(
            getString(R.string.english),
            getString(R.string.french),
            getString(R.string.spanish),
            getString(R.string.swedish),
            getString(R.string.german)
        )
    }

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        // inSection is ignored since there is only one section.
        return rows.size
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.basic_cell, parent, false)
        return BasicCell(view)
    }

    /**
     * A holder that is not a BasicCell is left unbound rather than failing the cast.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? BasicCell)?.textView?.text = rows[indexPath.row]
    }

    override fun itemTapped(indexPath: IndexPath) {
        val intent = Intent()
        intent.putExtra("selectedType", rows[indexPath.row])
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
