package com.ixlatix.storagesmartentry.ui.selection

/** Told which row of a SelectItemDialogFragment was picked (its position in the titles given). */
interface ItemSelectedListener {
    fun itemSelected(position: Int)
}
