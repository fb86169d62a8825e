package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import java.text.DateFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the server's date strings and writes dates for display.
 */
class DateFormatHelper {

    enum class DateType { DATE, TIME, DATE_AND_TIME }

    /**
     * Parses an ISO-8601 date ("2038-01-01T07:00:00Z", with or without fractions of a second or a
     * zone offset), a plain "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", or a time of day alone
     * ("09:30:00", "09:30"; on 1 January 1970). A string without a zone is read in UTC when gmt is
     * true, else in the device time zone. Null for null or anything else.
     */
    fun date(dateString: String?, gmt: Boolean = false): Date? {
        if (dateString.isNullOrBlank()) return null
        // Fractions of a second are dropped: servers send anything from 1 to 9 digits.
        val text = dateString.trim().replace(Regex("(:\\d{2})\\.\\d+"), "$1")
        for (pattern in PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.isLenient = false
            format.timeZone = if (gmt) TimeZone.getTimeZone("UTC") else TimeZone.getDefault()
            val position = ParsePosition(0)
            val date = format.parse(text, position)
            if (date != null && position.index == text.length) return date
        }
        return null
    }

    /**
     * The date in the device's locale and 12/24-hour setting. A gmt date (a moment the server
     * sent) is shown in the selected site's time zone when the user chose site time
     * (SharedPreferencesHelper.useSiteTime), else in the device time zone.
     */
    fun string(dateIn: Date, dateType: DateType, gmt: Boolean = false, context: Context): String {
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        if (gmt && SharedPreferencesHelper(context).useSiteTime) {
            SiteHelper.site?.timeZone?.takeIf { it.isNotBlank() }?.let {
                dateFormat.timeZone = TimeZone.getTimeZone(it)
                timeFormat.timeZone = TimeZone.getTimeZone(it)
            }
        }
        return when (dateType) {
            DateType.DATE -> dateFormat.format(dateIn)
            DateType.TIME -> timeFormat.format(dateIn)
            DateType.DATE_AND_TIME -> dateFormat.format(dateIn) + " " + timeFormat.format(dateIn)
        }
    }

    companion object {
        private val PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ssXXX",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
            "HH:mm:ss",
            "HH:mm"
        )
    }
}
