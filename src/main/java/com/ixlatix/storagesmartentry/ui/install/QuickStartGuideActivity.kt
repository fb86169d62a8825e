/*
 * Shows a vertical list of guide images picked by the "type" string extra of the starting intent.
 * onCreate finds the recycler view, lets setRows choose the drawable ids, then builds the adapter,
 * with this activity as both the binder and the click listener. setRows has to run before
 * setAdapter, because the adapter is given the rows list when it is built. bindData puts each
 * drawable into the image view of its QuickStartCell.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.views.QuickStartCell

/**
 * Activity to show the guide to installing the UC
 */
class QuickStartGuideActivity: AppCompatActivity(),
    OnRecyclerViewItemClickListener<Int>,
    DataBinder<Int> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<Int>

    /**
     * Drawable resource ids, one per guide image, shown in list order.
     */
    private var rows: List<Int> = listOf()

    /**
     * Create the view and initial state.
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_start_guide)
        setViews()
        // With no intent, setRows never runs and rows stays the empty list.
        intent?.let {
            val type = it.getStringExtra("type") ?: ""
            setRows(type)
        }
        setAdapter()
    }

    /**
     * Finds references to views
     */
    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    /**
     * Sets the list of guide images to show for the given type.
     */
    private fun setRows(type: String) {
        // Only "noke_one" and "add_uc" give images, six each. Any other type, including the empty
        // string used for a missing extra, leaves the list empty.
        rows = if (type == "noke_one") {
            listOf(
                R.drawable.noke_one_guide1,
                R.drawable.noke_one_guide2,
                R.drawable.noke_one_guide3,
                R.drawable.noke_one_guide4,
                R.drawable.noke_one_guide5,
                R.drawable.noke_one_guide6,
            )
        } else if (type == "add_uc") {
            listOf(
                R.drawable.add_uc_guide1,
                R.drawable.add_uc_guide2,
                R.drawable.add_uc_guide3,
                R.drawable.add_uc_guide4,
                R.drawable.add_uc_guide5,
                R.drawable.add_uc_guide6,
            )
        } else {
            listOf()
        }
    }

    /**
     * Sets up the adapter for the recycler view.
     */
    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets the list object rows holds now, so a later reassignment of rows does
        // not reach it.
        adapter = RecyclerViewAdapter(rows, this, R.layout.quick_start_cell, this)
        recyclerView.adapter = adapter
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<Int>, item: Int, position: Int?) {
        // If the holder's cell is not a QuickStartCell, or its imageView is null, the row is left
        // without an image.
        val cell = holder.cell as? QuickStartCell
        cell?.imageView?.let {
            it.setImageDrawable(getDrawableHelper(item))
        }
    }

    /**
     * Taps on a guide image do nothing.
     */
    override fun onItemClick(item: Int, position: Int?) {
    }
}
