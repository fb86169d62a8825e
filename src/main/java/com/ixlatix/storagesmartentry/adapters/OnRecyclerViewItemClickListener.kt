package com.ixlatix.storagesmartentry.adapters

/**
 * Told by RecyclerViewAdapter which item was tapped and at which position.
 */
interface OnRecyclerViewItemClickListener<T> {
    fun onItemClick(item: T, position: Int?)
}
