/*
 * A legend entry that inflates its own layout. Through setup, it shows a LegendItemType's display
 * text and tints the indicator's background with that type's colour.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.ui.sitemap.LegendItemType
import com.ixlatix.storagesmartentry.ui.sitemap.color
import com.ixlatix.storagesmartentry.ui.sitemap.displayValue

class SiteMapLegendView : LinearLayout {

    private lateinit var legendTitle: TextView
    private lateinit var indicator: ImageView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.site_map_legend_view, this)
        legendTitle = findViewById(R.id.legend_title)
        indicator = findViewById(R.id.indicator)
    }

    /**
     * Relies on init having bound the views, which both constructors do. The colour filter is
     * applied to the indicator's existing background drawable in place, so the layout must give
     * the indicator a background.
     */
    fun setup(type: LegendItemType) {
        legendTitle.text = type.displayValue(context)
        val background = indicator.background
        background.setColorFilter(type.color(context), PorterDuff.Mode.SRC_ATOP)
    }
}
