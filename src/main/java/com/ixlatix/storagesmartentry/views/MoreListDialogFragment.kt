/*
 * Shows the strings given to newInstance as a list in a modal bottom sheet and reports the tapped
 * row's position to a Listener, then dismisses itself. The list reaches the view through the
 * arguments bundle under "items". The listener is resolved in onAttach, preferring a parent
 * fragment over the host context, and cleared in onDetach.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R

/**
 *
 * A fragment that shows a list of items as a modal bottom sheet.
 *
 */
class MoreListDialogFragment : BottomSheetDialogFragment() {

    /**
     * Non-null only between onAttach and onDetach; the click handler checks for null, so taps
     * outside that window do nothing.
     */
    private var mListener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            LinearLayoutManager(context)
        // If arguments or the "items" list is absent, no adapter is set and the list shows
        // nothing.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = arguments?.getStringArrayList("items")?.let { ItemAdapter(it) }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Get reference to the listener (either the parent fragment or the parent activity)
        mListener = when {
            // The parent fragment, or otherwise the host, must implement Listener, or this cast
            // throws.
            parentFragment != null -> parentFragment as Listener
            else -> context as Listener
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    interface Listener {
        fun onItemClicked(position: Int)
    }

    private inner class ViewHolder internal constructor(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(
        inflater.inflate(
            R.layout.fragment_more_list_dialog_item,
            parent, false
        )
    ) {
        internal val text: TextView = itemView.findViewById(R.id.text)

        init {
            text.setOnClickListener {
                if (mListener != null) {
                    // adapterPosition is the row's index in items, so the listener receives the
                    // index of the tapped string.
                    mListener!!.onItemClicked(adapterPosition)
                    dismiss()
                }
            }
        }
    }

    private inner class ItemAdapter internal constructor(private val items: ArrayList<String>) :
        RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.text.text = items[position]
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    companion object {

        private const val ARG_ITEM_COUNT = "item_count"

        /**
         * Keeping the list in the arguments bundle lets it survive the fragment being recreated.
         */
        fun newInstance(items: ArrayList<String>): MoreListDialogFragment {
            val fragment = MoreListDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_ITEM_COUNT, items.size)
                putStringArrayList("items", items)
            }
            return fragment
        }
    }
}
