package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEHoliday
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.extensions.addingDays
import com.ixlatix.storagesmartentry.extensions.start
import com.ixlatix.storagesmartentry.helpers.location.GeofenceHelper
import com.ixlatix.storagesmartentry.models.SiteHours
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The selected site (SharedPreferencesHelper.siteUUID). selectedSite loads it, with today's
 * holiday, from the database and keeps it; the other members read what was kept.
 */
object SiteHelper {
    var site: SESite? = null
        private set
    var currentDayHoliday: SEHoliday? = null
        private set

    /**
     * Calls completion with the selected site: the kept one, unless refresh is true or another
     * site was selected since. Not called when the site is not in the database. The completion
     * may run on a background thread.
     */
    fun selectedSite(context: Context, refresh: Boolean = false, completion: (SESite) -> Unit) {
        val siteUUID = SharedPreferencesHelper(context).getSiteUUID()
        val kept = site
        if (!refresh && kept != null && kept.uuid == siteUUID) {
            completion(kept)
            return
        }
        val databaseHelper = DatabaseHelper(context)
        databaseHelper.fetchSite(siteUUID) { fetched ->
            if (fetched != null) {
                databaseHelper.holidaysForToday { holidays ->
                    site = fetched
                    currentDayHoliday = holidays.firstOrNull()
                    completion(fetched)
                }
            }
        }
    }

    fun clearSite() {
        site = null
        currentDayHoliday = null
    }

    fun siteCount(context: Context, completion: (Int) -> Unit) {
        DatabaseHelper(context).fetchSiteCount { count -> completion(count ?: 0) }
    }

    fun allowManagerShares(): Boolean {
        return site?.allowManagerShares ?: false
    }

    /**
     * The site's phone number as stored; null without a site or number.
     */
    fun getNumber(): String? {
        return site?.phone?.takeIf { it.isNotBlank() && it != "none" }
    }

    @get:JvmName("numberValue")
    val number: String? get() = getNumber()

    fun formattedNumber(): String? {
        val number = getNumber() ?: return null
        return PhoneNumberUtils.formatNumber(number, Locale.getDefault().country) ?: number
    }

    /**
     * The formatted number, underlined as a link.
     */
    fun siteNumber(): CharSequence? {
        val number = formattedNumber() ?: return null
        return SpannableString(number).apply { setSpan(UnderlineSpan(), 0, length, 0) }
    }

    /**
     * Today's hours, e.g. "9:00 AM - 6:00 PM"; a holiday's hours replace them, and a holiday
     * without hours reads "Closed for <holiday>". "" when today's hours are unknown.
     */
    fun siteHours(context: Context): CharSequence {
        val holiday = currentDayHoliday
        if (holiday != null && closedAllDay()) {
            return context.getString(R.string.closed_for_holiday, holiday.name)
        }
        return todayHours()?.getTimeRangeString(context) ?: ""
    }

    /**
     * "Open" in green or "Closed" in red; null when today's hours are unknown.
     */
    fun openStatus(context: Context): CharSequence? {
        if (todayHours() == null && !closedAllDay()) return null
        val open = withinSiteHours(context)
        val text = context.getString(if (open) R.string.site_open_now else R.string.site_closed_now)
        val color = ContextCompat.getColor(context, if (open) R.color.siteOpen else R.color.siteClosed)
        return SpannableString(text).apply { setSpan(ForegroundColorSpan(color), 0, length, 0) }
    }

    /**
     * Whether now lies within today's hours; true when they are unknown.
     */
    fun withinSiteHours(context: Context): Boolean {
        if (closedAllDay()) return false
        val hours = todayHours() ?: return true
        val open = hours.hoursOpenTime() ?: return true
        val close = hours.hoursCloseTime() ?: return true
        val now = Date()
        return !now.before(open) && !now.after(close)
    }

    /**
     * Today's opening time; null when unknown.
     */
    fun siteOpenTime(context: Context): Date? {
        return todayHours()?.hoursOpenTime()
    }

    /**
     * Minutes from now until today's closing time (negative once closed); until midnight when
     * today's closing time is unknown.
     */
    fun minutesTilClose(context: Context): Long {
        val close = todayHours()?.hoursCloseTime() ?: Date().addingDays(1).start()
        return (close.time - Date().time) / (60 * 1000)
    }

    /**
     * Watches the selected site's area (its actual position and radius when known).
     */
    fun setupSiteGeofence(context: Context) {
        selectedSite(context) { site ->
            GeofenceHelper(context).startMonitoringSite(
                site.actualLongitude ?: site.longitude,
                site.actualLatitude ?: site.latitude,
                site.actualRadius
            )
        }
    }

    // A holiday without start and end times closes the site all day.
    private fun closedAllDay(): Boolean {
        val holiday = currentDayHoliday ?: return false
        return holiday.startTimeString == null || holiday.endTimeString == null
    }

    // Today's hours: a holiday's when it has times, else the site's entry for today's weekday
    // (keyed by English day name, e.g. "monday").
    private fun todayHours(): SiteHours? {
        val today = SimpleDateFormat("EEEE", Locale.US).format(Date())
        val holiday = currentDayHoliday
        if (holiday?.startTimeString != null && holiday.endTimeString != null) {
            return SiteHours(today, holiday.startTimeString, holiday.endTimeString)
        }
        return site?.siteHours?.firstOrNull { it.dayOfWeek.equals(today, ignoreCase = true) }
    }
}
