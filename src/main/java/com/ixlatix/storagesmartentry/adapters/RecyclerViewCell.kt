package com.ixlatix.storagesmartentry.adapters

/**
 * Implemented by the root view of every layout RecyclerViewAdapter inflates.
 */
interface RecyclerViewCell<T> {
    fun showData(item: T)
}
