/*
 * Displays a release note as a row with its feature title, its description and how long ago it was
 * released. Views are found in onFinishInflate, and showData then fills them only when the item is
 * a ReleaseNote, leaving the row untouched for other types. The release date string is parsed by
 * DateFormatHelper and turned into an offset from the current time.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.media.R

import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.extensions.offsetFrom
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.models.InternalNotification
import com.ixlatix.storagesmartentry.models.ReleaseNote

import java.util.Date

class ReleaseNoteCell : RelativeLayout, RecyclerViewCell<Any> {
  lateinit var title: TextView
  lateinit var detail: TextView
  lateinit var time: TextView
  lateinit var close: ImageView

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  override fun onFinishInflate() {
    super.onFinishInflate()
    title = findViewById(R.id.title)
    detail = findViewById(com.ixlatix.storagesmartentry.R.id.detail)
    time = findViewById(com.ixlatix.storagesmartentry.R.id.time)
    close = findViewById(com.ixlatix.storagesmartentry.R.id.close)
  }

  override fun showData(item: Any) {
    if (item is ReleaseNote) {
      title.text = item.featureTitle
      detail.text = item.featureDescription
      time.text = timeString(item.releaseDate)
    }
  }

  private fun timeString(dateString: String): String {
    // An unparseable date yields an empty time label; unlike NotificationCell, this call uses the
    // helper's single-argument form.
    val date = DateFormatHelper().date(dateString) ?: return ""

    return Date().offsetFrom(date)
  }

  interface DismissNotificationDelegate {
    fun dismissNotification(notification: InternalNotification)
  }
}
