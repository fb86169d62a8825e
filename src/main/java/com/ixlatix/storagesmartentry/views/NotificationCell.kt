/*
 * Renders a notification row from either an InternalNotification or a UnitNote, and can show a
 * trailing accessory icon that reports taps with the row's index path. Child views are looked up
 * in onFinishInflate, so showData and setAccessoryType must only run after inflation has finished.
 * showData chooses fields by the item's runtime type and turns the stored date string into a time
 * relative to now. Dismissal goes through the delegate field, which is read at click time.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.media.R

import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.extensions.offsetFrom
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.InternalNotification
import com.ixlatix.storagesmartentry.models.UnitNote

import java.util.Date

class NotificationCell : RelativeLayout, RecyclerViewCell<Any> {
  lateinit var title: TextView
  lateinit var detail: TextView
  lateinit var time: TextView
  lateinit var close: ImageView
  lateinit var accessory: ImageView

  /**
   * Read when close is tapped, so a delegate set after showData still receives the dismissal;
   * while it is null the tap does nothing.
   */
  var delegate: DismissNotificationDelegate? = null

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
    accessory = findViewById(com.ixlatix.storagesmartentry.R.id.accessory)
  }

  /**
   * Items that are neither type leave the views showing whatever was bound before.
   */
  override fun showData(item: Any) {
    if (item is InternalNotification) {
      title.text = item.title
      detail.text = item.body
      time.text = timeString(item.createdDate)
      close.setOnClickListener {
        delegate?.dismissNotification(item)
      }
    }
    // Notes have no dismissal, so the close icon is removed from the layout.
    if (item is UnitNote) {
      title.text = item.heading
      detail.text = item.description
      Log.d("NOTIFICATIONCELL", "CREATED DATE: ${item.createdDateString}")
      time.text = timeString(item.createdDateString)
      close.visibility = View.GONE
    }
  }

  private fun timeString(dateString: String): String {
    // On a null parse result, the run block returns an empty string from timeString itself, so the
    // time label is blanked instead of filled.
    val date = DateFormatHelper().date(dateString, true) ?: run {
      Log.d("NOTIFICATIONCELL", "didn't get date for some reason?>!?>!")
      return ""
    }
    return Date().offsetFrom(date)
  }

  fun setAccessoryType(type: AccessoryType, indexPath: IndexPath, delegate: AccessoryTappedDelegate? = null) {
    when (type) {
      AccessoryType.None -> {
        accessory.visibility = View.GONE
      }
      AccessoryType.Check -> {
        accessory.visibility = View.VISIBLE
        accessory.setImageDrawable(context.getDrawableHelper(com.ixlatix.storagesmartentry.R.drawable.ic_check_black_24dp))
      }
      AccessoryType.More -> {
        accessory.visibility = View.VISIBLE
        accessory.setImageDrawable(context.getDrawableHelper(com.ixlatix.storagesmartentry.R.drawable.ic_baseline_more_vert_24))
      }
      AccessoryType.Info -> {
        accessory.visibility = View.VISIBLE
        accessory.setImageDrawable(context.getDrawableHelper(com.ixlatix.storagesmartentry.R.drawable.ic_baseline_info_24))
      }
      else -> {}
    }

    // The listener is replaced on every call, including for None, and is bound to this indexPath;
    // with no delegate a tap is ignored.
    accessory.setOnClickListener { delegate?.accessoryTapped(indexPath) }
  }

  interface DismissNotificationDelegate {
    fun dismissNotification(notification: InternalNotification)
  }
}
