/*
 * Fills the home fragment's site section from an SESite and, for clients, may redirect to an
 * out-of-schedule screen. Everything runs inside one UI-thread post. First, the name, underlined
 * address, phone, hours, holiday button and open status are set from the site and SiteHelper. Then
 * PermissionHelper decides payment visibility and the schedule check. With checkSchedule set, a
 * client outside site hours is sent to OutOfScheduleActivity with type "schedule". A client inside
 * hours triggers a DatabaseHelper overlock query, which reports to OverlockCheckResult.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.content.Intent
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper

internal class SiteUiUpdate(
    private val activity: FragmentActivity,
    private val fragment: HomeFragment,
    private val checkSchedule: Boolean
) :
    (SESite) -> Unit {

    override fun invoke(site: SESite) {
        activity.runOnUiThread {
            fragment.siteName.text = site.name
            val underlinedAddress = SpannableString(
                site.fullAddress()
            )
            // The underline span covers the whole address, from 0 to its length, with flags 0.
            underlinedAddress.setSpan(UnderlineSpan(), 0, underlinedAddress.length, 0)
            fragment.siteAddress.text = underlinedAddress
            fragment.sitePhone.setText(SiteHelper.siteNumber(), TextView.BufferType.SPANNABLE)
            fragment.siteHours.setText(
                SiteHelper.siteHours(
                    activity
                ), TextView.BufferType.SPANNABLE
            )
            // The holiday info button is shown only when SiteHelper holds a holiday for the
            // current day.
            if (SiteHelper.currentDayHoliday == null) {
                fragment.holidayHoursInfoButton.visibility = View.GONE
            } else {
                fragment.holidayHoursInfoButton.visibility = View.VISIBLE
            }
            val openStatus = SiteHelper.openStatus(
                activity
            )
            fragment.openStatus.setText(openStatus, TextView.BufferType.SPANNABLE)
            // The separator is hidden when openStatus is null, so no divider appears next to an
            // empty status.
            fragment.statusSeparator.visibility =
                if (openStatus == null) View.GONE else View.VISIBLE
            val permissionHelper = PermissionHelper(activity)
            if (permissionHelper.isClient()) {
                // Payment visibility changes only for clients. A payment URL of "" or "none" hides
                // the view, and any other value shows it. For non-clients the view keeps its
                // existing visibility.
                if (site.paymentUrl == "" || site.paymentUrl == "none") {
                    fragment.paymentView.visibility = View.GONE
                } else {
                    fragment.paymentView.visibility = View.VISIBLE
                }
            }

            // checkSchedule is fixed at construction, so each instance decides whether a site
            // update can lead to a redirect.
            if (checkSchedule && permissionHelper.isClient()) {
                val withinSiteHours = SiteHelper.withinSiteHours(activity)
                if (!withinSiteHours) {
                    val i = Intent(activity, OutOfScheduleActivity::class.java)
                    i.putExtra("type", "schedule")
                    fragment.startActivity(i)
                } else {
                    val databaseHelper = DatabaseHelper(activity)
                    databaseHelper.tenantHasOverlockedUnit(
                        OverlockCheckResult(
                            activity, fragment
                        )
                    )
                }
            }
        }
    }
}
