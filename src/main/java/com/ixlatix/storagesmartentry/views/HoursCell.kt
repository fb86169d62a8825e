/*
 * Shows one day of a site's opening hours. The day name from SiteHours is mapped to a Calendar
 * constant, turned into a localized, capitalized name, and set beside the time range the item
 * formats for this context.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.extensions.localizedDayString
import com.ixlatix.storagesmartentry.models.SiteHours

import java.util.Calendar
import java.util.Date

class HoursCell : LinearLayout, RecyclerViewCell<Any> {

    lateinit var titleView : TextView
    lateinit var hoursView : TextView

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.title_view)
        hoursView = findViewById(R.id.time_view)
    }

    /**
     * Items that are not SiteHours leave both views unchanged, so a recycled cell keeps its old
     * text.
     */
    override fun showData(item: Any) {
        if (item is SiteHours) {
            titleView.text = localizedDayString(item.dayOfWeek).capitalize()
            hoursView.text = item.getTimeRangeString(context)
        }
    }

    private fun localizedDayString(string: String) : String {
        return (Date().localizedDayString(dayOfWeek(string)))
    }

    private fun dayOfWeek(dayString : String) : Int {
        // Matching ignores case: "Monday" becomes "monday" and maps to Calendar.MONDAY (2).
        // Unknown names give 0, which is outside Calendar's 1 to 7 range.
        return when (dayString.lowercase()) {
            "sunday" -> Calendar.SUNDAY
            "monday" -> Calendar.MONDAY
            "tuesday" -> Calendar.TUESDAY
            "wednesday" -> Calendar.WEDNESDAY
            "thursday" -> Calendar.THURSDAY
            "friday" -> Calendar.FRIDAY
            "saturday" -> Calendar.SATURDAY
            else -> 0
        }
    }
}
