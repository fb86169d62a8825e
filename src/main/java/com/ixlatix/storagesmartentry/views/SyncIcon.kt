package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ixlatix.storagesmartentry.R

/**
 * "Needs sync" indicator shown on a lock's row; the row only changes its visibility.
 */
class SyncIcon(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    init {
        setImageResource(R.drawable.sync_icon)
        contentDescription = context.getString(R.string.needs_sync)
    }
}
