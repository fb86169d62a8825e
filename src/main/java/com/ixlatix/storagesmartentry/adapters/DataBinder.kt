package com.ixlatix.storagesmartentry.adapters

/**
 * When given to RecyclerViewAdapter, binds each row in place of the cell's own showData.
 */
interface DataBinder<T> {
    fun bindData(holder: RecyclerViewAdapter.ViewHolder<T>, item: T, position: Int?)
}
