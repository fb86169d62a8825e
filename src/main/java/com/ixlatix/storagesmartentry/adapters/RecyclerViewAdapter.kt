/*
 * Generic list adapter that inflates layoutId for each item and expects its root view to implement
 * RecyclerViewCell. When items is empty and headerString is set, it shows a single no_units_layout
 * row with that text instead. Each row is bound either by the optional dataBinder or by the cell's
 * own showData, with ClientUnitCell rows first given the sharing flag and delegate. Row taps go to
 * the listener with the item and its position, and assigning items or calling updateItems
 * refreshes the list.
 */
package com.ixlatix.storagesmartentry.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.views.ClientUnitCell
import com.ixlatix.storagesmartentry.views.ClientUnitCellDelegate
import com.ixlatix.storagesmartentry.views.GuideCell
import com.ixlatix.storagesmartentry.views.NoUnitsFoundCell

class RecyclerViewAdapter<T>(items: List<T>,
                             private val onRecyclerViewItemClickListener: OnRecyclerViewItemClickListener<T>?,
                             private val layoutId: Int,
                             private val dataBinder: DataBinder<T>? = null)
: RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder<T>>() {

    companion object {
        /**
         * HEADER marks the single placeholder row shown for an empty list, not a section header.
         */
        const val HEADER = 0
        const val CELL = 1
    }

    /**
     * The cell is cast to View, so every RecyclerViewCell used here must also be a View.
     */
    class ViewHolder<T>(var cell: RecyclerViewCell<T>) : RecyclerView.ViewHolder(cell as View)

    /** Assigning items shows them at once, as setItems does. */
    @get:JvmName("itemsValue") @set:JvmName("itemsValue")
    var items: List<T> = items
        set(value) { field = value; notifyDataSetChanged() }

    /**
     * The JvmName annotations keep these setters from clashing with the explicit setHeaderString
     * and setClientCellDelegate methods on the JVM.
     */
    @set:JvmName("headerStringValue")
    var headerString: String? = null
    @set:JvmName("clientCellDelegateValue")
    var clientCellDelegate: ClientUnitCellDelegate? = null
    /**
     * Only applied to ClientUnitCell rows when they are bound; changing it does not refresh the
     * list.
     */
    var isSharing: Boolean = false

    override fun getItemViewType(position: Int): Int {
        // For example, an empty list with header text gives HEADER, while an empty list without it
        // gives CELL but has no rows.
        return if (items.isEmpty() && headerString != null) HEADER else CELL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        return if (viewType == HEADER) {
            // The no_units_layout root must implement RecyclerViewCell for this unchecked cast to
            // succeed.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.no_units_layout, parent, false) as RecyclerViewCell<T>
            RecyclerViewAdapter.ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false) as RecyclerViewCell<T>
            RecyclerViewAdapter.ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerViewAdapter.ViewHolder<T>, position: Int) {

        // This condition must match getItemViewType and getItemCount, otherwise position 0 would
        // index an empty list.
        if (items.isEmpty() && headerString != null) {
            (holder.cell as? NoUnitsFoundCell)?.textView?.let {
                it.text = headerString
            }
            return
        }

        if (dataBinder != null) {
            // With a dataBinder, it does all the binding, and the ClientUnitCell setup and
            // showData are skipped.
            dataBinder.bindData(holder, items[position], position)
            (holder.cell as View).setOnClickListener {
                onRecyclerViewItemClickListener?.onItemClick(items[position], position)
            }
        } else {
            // Sharing and the delegate are set before showData runs.
            if (holder.cell is ClientUnitCell) {
                (holder.cell as? ClientUnitCell)?.sharing = isSharing
            }
            (holder.cell as? ClientUnitCell)?.delegate = clientCellDelegate
            holder.cell.showData(items[position])

            (holder.cell as View).setOnClickListener {
                onRecyclerViewItemClickListener?.onItemClick(items[position], position)
            }
            (holder.cell as? GuideCell)?.unlockButton?.setOnClickListener {
                onRecyclerViewItemClickListener?.onItemClick(items[position], position)
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, an empty list with header text gives 1 row, and five items give 5.
        return if (items.isEmpty() && headerString != null)
            1
        else
            items.size
    }

    fun setItems(items: List<T>) {
        // Goes through the items setter, so the whole list is refreshed.
        this.items = items
    }

    fun setHeaderString(headerString: String?) {
        // Does not notify, so the new text shows on the next refresh.
        this.headerString = headerString
    }

    fun setClientCellDelegate(delegate: ClientUnitCellDelegate?) {
        this.clientCellDelegate = delegate
    }

    fun getItems(): List<T> {
        return items
    }

    fun updateItems(newItems: List<T>, result: DiffUtil.DiffResult) {
        // The DiffResult must describe the change from the previous items to newItems; the
        // setter's full refresh runs before the diff updates are dispatched.
        this.items = newItems
        result.dispatchUpdatesTo(this)
    }
}
