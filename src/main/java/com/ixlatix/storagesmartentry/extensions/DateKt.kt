package com.ixlatix.storagesmartentry.extensions

import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker
import com.ixlatix.storagesmartentry.R
import java.text.DateFormat
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

private fun Date.adding(field: Int, amount: Int): Date {
    return Calendar.getInstance().apply {
        time = this@adding
        add(field, amount)
    }.time
}

fun Date.addingDays(days: Int): Date = adding(Calendar.DAY_OF_MONTH, days)

fun Date.addingHours(hours: Int): Date = adding(Calendar.HOUR_OF_DAY, hours)

fun Date.addingMinutes(minutes: Int): Date = adding(Calendar.MINUTE, minutes)

/**
 * Midnight at the start of this date's day, in the device time zone.
 */
fun Date.start(): Date {
    return Calendar.getInstance().apply {
        time = this@start
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}

/**
 * Date and time in the device's locale, e.g. "Jan 5, 2024 3:30 PM".
 */
fun Date.toDateTimeString(): String {
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(this)
}

/**
 * The server's form: ISO-8601 in UTC, e.g. "2038-01-01T07:00:00Z".
 */
fun Date.toServerDateString(): String {
    return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(this)
}

/**
 * The time between this date and the other, in its largest whole unit: "45s", "5m", "2h", "3d".
 * The order does not matter, so it serves for time ago and time left alike.
 */
fun Date.offsetFrom(date: Date): String {
    val seconds = abs(time - date.time) / 1000
    return when {
        seconds >= 86400 -> "${seconds / 86400}d"
        seconds >= 3600 -> "${seconds / 3600}h"
        seconds >= 60 -> "${seconds / 60}m"
        else -> "${seconds}s"
    }
}

/**
 * As offsetFrom, with the unit spelled out: "5 minutes", "1 day".
 */
fun Date.offsetFromWithLocalizedUnits(context: Context, date: Date): String {
    val seconds = abs(time - date.time) / 1000
    val (count, unit) = when {
        seconds >= 86400 -> Pair(seconds / 86400, R.plurals.days_count)
        seconds >= 3600 -> Pair(seconds / 3600, R.plurals.hours_count)
        seconds >= 60 -> Pair(seconds / 60, R.plurals.minutes_count)
        else -> Pair(seconds, R.plurals.seconds_count)
    }
    return context.resources.getQuantityString(unit, count.toInt(), count.toInt())
}

/**
 * Time left until this date, "1:02:03" (with a day count in front when a day or more is left);
 * "0:00:00" once it has passed.
 */
fun Date.countdownString(): String {
    val seconds = maxOf(0L, (time - Date().time) / 1000)
    val clock = String.format(Locale.getDefault(), "%d:%02d:%02d", (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60)
    return if (seconds >= 86400) "${seconds / 86400}d $clock" else clock
}

/**
 * The localized weekday name of a Calendar day constant (Calendar.MONDAY gives "Monday"); "" for
 * any other number.
 */
fun Date.localizedDayString(dayOfWeek: Int): String {
    return DateFormatSymbols.getInstance(Locale.getDefault()).weekdays.getOrNull(dayOfWeek) ?: ""
}

/**
 * This date's day with the hour and minute of time.
 */
fun Date.setTime(time: Date): Date? {
    val timeCalendar = Calendar.getInstance().apply { this.time = time }
    return Calendar.getInstance().apply {
        this.time = this@setTime
        set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY))
        set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE))
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time
}

/**
 * The picked day at midnight.
 */
fun DatePicker.getDate(): Date? {
    val calendar = Calendar.getInstance()
    calendar.set(year, month, dayOfMonth, 0, 0, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.time
}

/**
 * Today at the picked hour and minute.
 */
fun TimePicker.getTime(): Date? {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.time
}
