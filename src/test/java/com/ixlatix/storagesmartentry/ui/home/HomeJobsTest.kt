package com.ixlatix.storagesmartentry.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.server.StandInServer.Companion.s
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.OnSiteUsersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @get:Rule val session = TestSession()


    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** Waits until the Home tab's lower part (by role) is attached and its data loaded. */
    private fun home(email: String, password: String): MainActivity {
        val main = session.login(email, password) as MainActivity
        session.await { text(main, R.id.site_name).takeIf { it.isNotEmpty() } }
        return main
    }

    /** Waits for the dialog with this title (other dialogs, e.g. the permission request, may be open too). */
    private fun dialog(title: String): android.app.Dialog = session.await {
        org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { d ->
            (d as? AlertDialog)?.let { shadowOf(it).title.toString() == title } ?: false ||
            (d as? androidx.appcompat.app.AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title
        }
    }

    private fun positive(dialog: android.app.Dialog) = ((dialog as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
        ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()

    private fun requests(path: String) = session.server.requests.filter { it.s("path") == path }

    /** J12: the selected site's name, address, phone and hours; the phone asks before calling. */
    @Test fun siteAtAGlance() {
        val main = home("tenant@example.com", "1234")
        session.await { text(main, R.id.site_name).takeIf { it == "Harbor Street Storage" } }
        assertTrue(text(main, R.id.site_address).contains("1 Harbor Street"))
        assertTrue(text(main, R.id.site_hours).isNotEmpty())
        main.findViewById<View>(R.id.site_phone).performClick()
        positive(dialog(main.getString(R.string.call) + " " + text(main, R.id.site_phone)))
        val call = session.await { shadowOf(main).nextStartedActivity }
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertTrue(call.data.toString().startsWith("tel:"))
    }

    /** J12: the weather of the site, answered by the server the environment points at. */
    @Test fun siteWeather() {
        com.ixlatix.storagesmartentry.controllers.WeatherRefreshCache.lastRefreshTime = null // as after a logout
        val main = home("tenant@example.com", "1234")
        val widget = main.findViewById<com.ixlatix.storagesmartentry.views.WeatherWidget>(R.id.weather_widget)
        session.await { widget.weather }
        assertTrue(widget.temperatureView.text.endsWith("ºF"))
    }

    /** J13: a manager with two sites picks another; the session moves to it on the server too. */
    @Test fun switchSite() {
        val main = home("manager@example.com", "5678")
        val button = main.findViewById<View>(R.id.switch_site_button)
        session.await { (button.visibility == View.VISIBLE).takeIf { it } }
        button.performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(SelectSiteActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("selectedSite", "site-hilltop"))
        session.await { (SharedPreferencesHelper(main).siteUUID == "site-hilltop").takeIf { it } }
        assertEquals("site-hilltop", session.server.find("users", "email", "manager@example.com")!!.s("currentSiteUUID"))
    }

    /** J13 error path: a site the user does not belong to is refused and the site stays. */
    @Test fun switchSiteRefused() {
        val main = home("manager@example.com", "5678")
        main.findViewById<View>(R.id.switch_site_button).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("selectedSite", "site-bayview"))
        session.await { ShadowAlertDialog.getLatestDialog() }
        assertEquals("site-harbor", SharedPreferencesHelper(main).siteUUID)
    }

    /** J14: the refresh button fetches the locks again (and not in demo mode). */
    @Test fun refresh() {
        val main = home("manager@example.com", "5678")
        session.await { requests("locks/get/").takeIf { it.isNotEmpty() } }
        val before = requests("locks/get/").size
        main.findViewById<View>(R.id.refresh_btn).performClick()
        session.await { requests("locks/get/").takeIf { it.size > before } }

        SharedPreferencesHelper(main).demoMode = true
        val now = requests("locks/get/").size
        main.findViewById<View>(R.id.refresh_btn).performClick()
        session.await { true }
        assertEquals(now, requests("locks/get/").size)
    }

    /** J18: the payment tile warns before opening the site's payment page. */
    @Test fun payment() {
        val main = home("tenant@example.com", "1234")
        session.await { text(main, R.id.payment_label).takeIf { it == main.getString(R.string.make_payment) } }
        main.findViewById<View>(R.id.payment_view).performClick()
        positive(dialog(main.getString(R.string.warning)))
        assertEquals("http://127.0.0.1/harbor/pay", session.await { shadowOf(main).nextStartedActivity }.data.toString())
    }

    /** J19: a tenant with an overlocked unit gets the overlock notice on the site refresh. */
    @Test fun overlockNotice() {
        session.server.find("sites", "uuid", "site-harbor")!!.remove("hours")
        session.server.find("units", "uuid", "unit-a101")!!.addProperty("rentalState", "overlock")
        val main = home("tenant@example.com", "1234")
        main.sendBroadcast(Intent("SitesSavedIntentFilter"))
        val notice = session.await { shadowOf(main).nextStartedActivity }
        assertEquals(OutOfScheduleActivity::class.java.name, notice.component!!.className)
        assertEquals("overlock", notice.getStringExtra("type"))
        val screen = session.start(notice)
        assertTrue(text(screen, R.id.title_tv).isNotEmpty())
    }

    /** J20: the on-site tile opens the list of the users now on the site (nobody is, in the seed). */
    @Test fun onSiteUsers() {
        val main = home("manager@example.com", "5678")
        val tile = session.await { main.findViewById<View>(R.id.onsite_health_view) }
        tile.performClick()
        val sheet = session.await { main.supportFragmentManager.fragments.filterIsInstance<SliceSelectedDialog>().firstOrNull()?.view }
        sheet.findViewById<Button>(R.id.view_units_button).performClick()
        val list = session.start(shadowOf(main).nextStartedActivity)
        assertTrue(list is OnSiteUsersActivity)
        session.await { list.findViewById<android.widget.ListView>(R.id.list_view).adapter }
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.empty_view).visibility)
    }

    /** J21: a health tile opens its sheet; "view units" sets the Units tab's filter and switches to it. */
    @Test fun managerDashboard() {
        val main = home("manager@example.com", "5678")
        session.await { main.findViewById<View>(R.id.unlocked_health_view) }.performClick()
        val sheet = session.await { main.supportFragmentManager.fragments.filterIsInstance<SliceSelectedDialog>().firstOrNull()?.view }
        assertEquals(main.getString(R.string.opened), sheet.findViewById<TextView>(R.id.slice_type).text.toString())
        sheet.findViewById<Button>(R.id.view_units_button).performClick()
        assertEquals(1, main.activeFilterCount())
        assertTrue(main.deviceFilters.isNotEmpty())
        assertEquals(R.id.tab_units, main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    /** J22: a manager of a site with a keypad sees today's access code. */
    @Test fun dailyAccessCode() {
        val main = home("manager@example.com", "5678")
        session.await { text(main, R.id.daily_access_code_tv).takeIf { it.endsWith("246810") } }
    }

    /** J23: the installer's charts count the site's gateways; a slice leads to the Install page. */
    @Test fun installerDashboard() {
        session.server.find("users", "email", "installer@example.com")!!.addProperty("requireTwoStep", false)
        val main = home("installer@example.com", "9999")
        val chart = session.await { main.findViewById<lecho.lib.hellocharts.view.PieChartView>(R.id.gateway_chart) }
        session.await { chart.pieChartData.centerText1?.takeIf { it == "1" } }
        chart.onValueTouchListener.onValueSelected(0, chart.pieChartData.values[0])
        val sheet = session.await { main.supportFragmentManager.fragments.filterIsInstance<SliceSelectedDialog>().firstOrNull()?.view }
        sheet.findViewById<Button>(R.id.view_units_button).performClick()
        assertEquals("gateway", main.installTypeToShow)
    }

    /** J24: the notifications tile's badge counts the internal notifications; dismissing one lowers it. */
    @Test fun notifications() {
        val main = home("manager@example.com", "5678")
        session.await { text(main, R.id.payment_indicator).takeIf { it == "2" } }
        main.findViewById<View>(R.id.payment_view).performClick()
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag("notifications")?.view }
        val list = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)
        val cell = session.await { list.findViewHolderForAdapterPosition(0)?.itemView }
        cell.findViewById<View>(R.id.close).performClick()
        session.await { text(main, R.id.payment_indicator).takeIf { it == "1" } }
    }

    /** J25: feedback with five stars goes to the server; the result asks for a store rating. */
    @Test fun feedback() {
        val main = home("tenant@example.com", "1234")
        main.showFeedbackActivity()
        val started = shadowOf(main).nextStartedActivityForResult
        val feedback = session.start(started.intent)
        feedback.findViewById<View>(R.id.star_5).performClick()
        feedback.findViewById<TextView>(R.id.comments).text = "Great gate"
        feedback.findViewById<View>(R.id.submit_button).performClick()
        positive(dialog(feedback.getString(R.string.submit_feedback_to)))
        session.await { feedback.isFinishing.takeIf { it } }
        val sent = session.server.objects("feedback").single()
        assertEquals("Great gate", sent.s("feedback"))
        assertEquals("5", sent.s("rating"))
        val result = shadowOf(feedback).resultIntent
        assertTrue(result.getBooleanExtra("showRatingDialog", false))
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertEquals(main.getString(R.string.rating_prompt),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    /** J26: the site map tile opens the map screen, which downloads the site's maps. */
    @Test fun siteMap() {
        val main = home("manager@example.com", "5678")
        val tile = main.findViewById<View>(R.id.site_map_view)
        session.await { (tile.visibility == View.VISIBLE).takeIf { it } }
        tile.performClick()
        val map = session.start(shadowOf(main).nextStartedActivity)
        val download = map.findViewById<View>(R.id.download_button)
        session.await { (map.findViewById<View>(R.id.download_map_layout).visibility == View.VISIBLE).takeIf { it } }
        download.performClick()
        session.await { text(map, R.id.name_tv).takeIf { it == "Ground floor" } }
    }
}
