/*
 * Holds one day's opening and closing times as strings and turns them into dates for display.
 * hoursOpenTime and hoursCloseTime parse each string with DateFormatHelper. They then move its
 * hour, minute and second onto today's calendar date. getTimeRangeString formats both results as
 * times for the given context and joins them.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import java.util.Calendar
import java.util.Date

class SiteHours(var dayOfWeek: String, var openTime: String, var closeTime: String) {

    fun getTimeRangeString(context: Context): String {
        val openTime = hoursOpenTime()
        val openTimeString = if (openTime == null) null else DateFormatHelper().string(
            openTime,
            DateFormatHelper.DateType.TIME,
            context = context
        )
        val closeTime = hoursCloseTime()
        val closeTimeString = if (closeTime == null) null else DateFormatHelper().string(
            closeTime,
            DateFormatHelper.DateType.TIME,
            context = context
        )
        // A time that fails to parse is interpolated as the text "null", so that side of the range
        // reads "null".
        return "$openTimeString - $closeTimeString"
    }

    // Today's date with the time of day taken from openTime
    fun hoursOpenTime(): Date? {
        // The elvis return makes the method return null when openTime cannot be parsed.
        return (DateFormatHelper().date(openTime) ?: return null).let {
            Calendar.getInstance().apply {
                time = it
            }
        }.let {
            currentTime ->
            Calendar.getInstance().apply {
                // Calendar.set with six arguments leaves MILLISECOND alone, so the result keeps
                // the milliseconds of the moment this runs.
                val hour = currentTime.get(Calendar.HOUR_OF_DAY)
                val min = currentTime.get(Calendar.MINUTE)
                val sec = currentTime.get(Calendar.SECOND)
                set(get(Calendar.YEAR),
                    get(Calendar.MONTH),
                    get(Calendar.DATE), hour, min, sec)
            }.time
        }
    }

    // Today's date with the time of day taken from closeTime
    fun hoursCloseTime(): Date? {
        // Returns null when closeTime cannot be parsed; otherwise it builds today's date the same
        // way as hoursOpenTime.
        return (DateFormatHelper().date(closeTime) ?: return null).let {
            Calendar.getInstance().apply {
                time = it
            }
        }.let {
                currentTime ->
            Calendar.getInstance().apply {
                val hour = currentTime.get(Calendar.HOUR_OF_DAY)
                val min = currentTime.get(Calendar.MINUTE)
                val sec = currentTime.get(Calendar.SECOND)
                set(get(Calendar.YEAR),
                    get(Calendar.MONTH),
                    get(Calendar.DATE), hour, min, sec)
            }.time
        }
    }

}
