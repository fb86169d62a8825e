/*
 * A list row that, once inflated from XML, looks up its title and image views and shows a site's
 * name when it is given an SESite.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.media.R

import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.database.entities.SESite

/**
 * Display a site cell in a list
 */
class SiteCell : LinearLayout, RecyclerViewCell<Any> {
    lateinit var title: TextView
    lateinit var nearbyImage: ImageView

    /**
     * Views are looked up here rather than in the constructors because the children exist only
     * after inflation has finished. The title id comes from androidx.media's R class, while
     * nearby_image comes from the app's own R. Using either lateinit field before this runs
     * throws.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById(R.id.title)
        nearbyImage = findViewById(com.ixlatix.storagesmartentry.R.id.nearby_image)
    }

    constructor(context: Context?) : super(context) {}
    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
    }

    /**
     * Any item that is not an SESite leaves the row as it is, so a reused row keeps its previous
     * title.
     */
    override fun showData(item: Any) {
        if (item is SESite) {
            title.text = item.name
        }
    }
}
