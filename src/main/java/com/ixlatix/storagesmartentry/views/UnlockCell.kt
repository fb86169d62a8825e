/*
 * Row holder for a RecyclerView that looks up its unlock button once, at creation.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R

class UnlockCell(view: View): RecyclerView.ViewHolder(view) {

    /**
     * The row layout must contain unlock_button, or construction fails on the null lookup.
     */
    var button: ConnectionStateButton = view.findViewById(R.id.unlock_button)

}
