/*
 * A LinearLayout row for quick-start items that holds only an image view, which is looked up once
 * inflation ends. Reading imageView before onFinishInflate hits an uninitialized lateinit property
 * and throws.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell

class QuickStartCell : LinearLayout, RecyclerViewCell<String> {
  lateinit var imageView: ImageView

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  override fun onFinishInflate() {
    super.onFinishInflate()
    imageView = findViewById(R.id.image_view)
  }

  override fun showData(item: String) {}
}
