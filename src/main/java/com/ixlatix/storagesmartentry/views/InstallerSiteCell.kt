/*
 * A list cell that finds its title text view and indicator image when its layout finishes
 * inflating, and implements RecyclerViewCell for items of any type.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.media.R

import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell

class InstallerSiteCell : LinearLayout, RecyclerViewCell<Any> {

    lateinit var indicator: ImageView
    lateinit var title: TextView

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById(R.id.title)
        // The app's R class is named in full here because the plain R in this file is the imported
        // androidx.media.R.
        indicator = findViewById(com.ixlatix.storagesmartentry.R.id.indicator)
    }

    override fun showData(item: Any) {

    }
}
