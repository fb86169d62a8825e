/*
 * Holds one help grid item, showing a white-tinted icon looked up by name together with the item's
 * title.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.HelpModel

class HelpGridViewCell(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)
{
    private val imageView: ImageView = view.findViewById(R.id.image_view)
    private val textView: TextView = view.findViewById(R.id.text_view)

    fun setup(context: Context, helpModel: HelpModel)
    {
        // SRC_ATOP paints white over every opaque pixel, so any icon shows as a white silhouette.
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP)
        // getIdentifier resolves iconName at runtime among this package's drawables and gives 0
        // when no drawable has that name.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, context.resources.getIdentifier(helpModel.iconName, "drawable", context.packageName)))
        textView.text = helpModel.title
    }
}
