package com.ixlatix.storagesmartentry.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.IndexPath

/**
 * Flattens sections into one list: each section has an optional header position followed by its
 * rows.
 */
class SectionedAdapter(val context: Context, private val dataSource: AdapterDataSource) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @set:JvmName("assignDelegate")
    var delegate: AdapterDelegate? = null

    fun setDelegate(delegate: AdapterDelegate?) {
        this.delegate = delegate
    }

    companion object {
        val TAG = SectionedAdapter::class.java.simpleName
        const val HEADER_VIEW_TYPE = 1000
        const val USER_CREATED_HEADER = 1001
    }

    private inner class BasicHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                val view = LayoutInflater.from(this.context).inflate(R.layout.section_header, parent, false)
                BasicHeaderViewHolder(view)
            }
            else -> dataSource.viewHolder(viewType, context, parent)
        }
    }

    /**
     * Header positions come back as row -1; USER_CREATED_HEADER falls through to
     * dataSource.viewHolder in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val indexPath = indexPath(position)
        return if (indexPath.row == -1) {
            if (dataSource.viewForHeader(indexPath.section) != null) USER_CREATED_HEADER
            else HEADER_VIEW_TYPE
        }
        else dataSource.viewType(indexPath)
    }

    override fun getItemCount(): Int {
        val sectionCount: Int = dataSource.numberOfSections()
        var itemCount = 0
        if (sectionCount > 0) {
            for (section in 0 until sectionCount) {
                itemCount += dataSource.numberOfRows(section)

                // Header view cell
                if (sectionHasHeaders(section)) itemCount++
            }
        }
        Log.d("Unit", "ITEM COUNT: $itemCount")
        return itemCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val indexPath = indexPath(position)
        Log.d("Unit", indexPath.toString())
        val isHeader = indexPath.row == -1
        if (isHeader) {
            // User-created header holders are not bound here.
            if (holder is BasicHeaderViewHolder) holder.title.text = dataSource.titleForHeader(indexPath.section)
        } else {
            dataSource.bindData(holder, indexPath(position))
            holder.itemView.setOnClickListener {
                delegate?.itemTapped(indexPath)
            }
        }
    }

    /**
     * getItemCount, section and row all rely on this test, so a section with either a header view
     * or a title takes one extra position.
     */
    private fun sectionHasHeaders(section: Int): Boolean {
        return dataSource.viewForHeader(section) != null || dataSource.titleForHeader(section) != null
    }

    /**
     * counts ends each pass at the last position of section i. Example: two 2-row sections with
     * headers span 0–2 and 3–5; position 4 is past only section 0, giving section 1.
     */
    private fun section(forPosition: Int): Int {
        if (dataSource.numberOfSections() == 0) return 0

        var section = 0
        var counts = -1
        for (i in 0 until dataSource.numberOfSections()) {
            // If there's a section header, we add 1 to the count to account for it.
            counts += dataSource.numberOfRows(i)
            if (sectionHasHeaders(i)) counts++
            if (forPosition > counts) section += 1
        }
        return section
    }

    /**
     * counts is the number of positions through this section. With the example above, position 3
     * gives 2 - (6 - 3) = -1, the header; position 5 gives row 1.
     */
    private fun row(forPosition: Int, section: Int): Int {
        var counts = 0
        for (i in 0 until section + 1) {
            counts += dataSource.numberOfRows(i)

            // If there's a section header, it takes up 1 row that we have to account for
            if (sectionHasHeaders(i)) counts++
        }

        // Turn this into a number "relative" to the section vs. absolute position so you can look up the relative item
        //   counts = total of everything up to and including the section
        //   counts - forPosition gives the relative count from the end of the section
        //   sectionRowCount - relativeCount gets the row in the current section
        val relativeCount = counts - forPosition
        val sectionRowCount = dataSource.numberOfRows(section)
        return sectionRowCount - relativeCount
    }

    private fun indexPath(forPosition: Int): IndexPath {
        val section = section(forPosition)
        val row = row(forPosition, section)
        return IndexPath(section, row)
    }
}
