package com.ixlatix.storagesmartentry.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.server.StandInServer.Companion.i
import com.ixlatix.storagesmartentry.ui.welcome.AppTransitionDialogFragment
import org.junit.After
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.controllers.ReleaseNotesController
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.server.StandInServer.Companion.s
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.OnSiteUsersActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest
import lecho.lib.hellocharts.view.PieChartView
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

    /** J20: the installer has reported arriving at the site; the manager's on-site tile counts them and the list names them. */
    @Test fun onSiteUserShows() {
        session.server.find("users", "email", "installer@example.com")!!.addProperty("onSite", "site-harbor")
        val main = home("manager@example.com", "5678")
        val tile = session.await { main.findViewById<com.ixlatix.storagesmartentry.views.SiteHealthView>(R.id.onsite_health_view) }
        session.await { (tile.count == 1).takeIf { it } }
        tile.performClick()
        val sheet = session.await { main.supportFragmentManager.fragments.filterIsInstance<SliceSelectedDialog>().firstOrNull()?.view }
        sheet.findViewById<Button>(R.id.view_units_button).performClick()
        val list = session.start(shadowOf(main).nextStartedActivity)
        val names = session.await { list.findViewById<android.widget.ListView>(R.id.list_view).adapter }
        assertEquals("Ira Installer", names.getItem(0))
        assertEquals(View.GONE, list.findViewById<View>(R.id.empty_view).visibility)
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
        // the units whose lock is unlocked or held open
        session.await { UnitsJobsTest.unitNames(UnitsJobsTest.openUnitsTab(main)).takeIf { it == listOf("A103", "Front Gate") } }
    }

    /** J21: the rental chart's overlock slice opens its sheet; "view units" lists the overlocked unit. */
    @Test fun managerDashboardRentalSlice() {
        val main = home("manager@example.com", "5678")
        val chart = session.await { main.findViewById<PieChartView>(R.id.chart_view)?.takeIf { it.pieChartData.values.isNotEmpty() } }
        val overlock = chart.pieChartData.values.indexOfFirst { it.color == ContextCompat.getColor(main, R.color.nokeRed) }
        chart.onValueTouchListener.onValueSelected(overlock, chart.pieChartData.values[overlock])
        val sheet = session.await { main.supportFragmentManager.fragments.filterIsInstance<SliceSelectedDialog>().firstOrNull()?.view }
        assertEquals(main.getString(R.string.overlock), sheet.findViewById<TextView>(R.id.slice_type).text.toString())
        sheet.findViewById<Button>(R.id.view_units_button).performClick()
        assertEquals(1, main.rentalFilters.size)
        session.await { UnitsJobsTest.unitNames(UnitsJobsTest.openUnitsTab(main)).takeIf { it == listOf("A103") } }
    }

    /** J22: a manager of a site with a keypad sees today's access code. */
    @Test fun dailyAccessCode() {
        val main = home("manager@example.com", "5678")
        session.await { text(main, R.id.daily_access_code_tv).takeIf { it.endsWith("246810") } }
    }

    /** J23: the installer's charts count the site's gateways; a slice leads to the Install page. */
    @Test fun installerDashboard() {
        val main = session.loginInstaller()
        session.await { text(main, R.id.site_name).takeIf { it.isNotEmpty() } }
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
        // the release notes, newest first, each with its release date
        assertEquals(DateFormatHelper().date("2026-11-15T00:00:00Z"),
            session.await { ReleaseNotesController.features.firstOrNull() }.date)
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
        val map = session.start(shadowOf(main).nextStartedActivity) as androidx.appcompat.app.AppCompatActivity
        val download = map.findViewById<View>(R.id.download_button)
        session.await { (map.findViewById<View>(R.id.download_map_layout).visibility == View.VISIBLE).takeIf { it } }
        download.performClick()
        session.await { text(map, R.id.name_tv).takeIf { it == "Ground floor" } }
        // its legend names each status
        map.findViewById<View>(R.id.legend_button).performClick()
        val legend = session.await { map.supportFragmentManager.findFragmentByTag("legend")?.view }
        assertTrue(legend.findViewById<View>(R.id.legend_view_1).findViewById<TextView>(R.id.legend_title).text.isNotEmpty())
        // the list of maps, open when the device turns, closes on the new screen
        map.findViewById<View>(R.id.map_drop_down).performClick()
        session.await { map.supportFragmentManager.findFragmentByTag("select_map") }
        val turned = session.recreate(map) as androidx.appcompat.app.AppCompatActivity
        session.await { turned.supportFragmentManager.findFragmentByTag("select_map")?.let { null } ?: true }
    }

    /** Nothing in Bluetooth range (the BLE stand-in's air is shared between tests). */
    @Before fun bluetooth() = SimulatedLocks.clear()

    @After fun outOfRange() = SimulatedLocks.clear()

    private val a101 = "D0:00:00:00:01:01"

    private fun device(mac: String) = session.result<PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(mac, it) }

    /** The cell of a list (laid out) whose text view [id] reads [name]. */
    private fun cell(list: RecyclerView, id: Int, name: String): View = session.await {
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == name }
    }

    private fun tiles(main: MainActivity): RecyclerView = session.await {
        main.supportFragmentManager.fragments.filterIsInstance<ClientGuideView>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recycler_view)
    }

    /** J15: a tenant taps the tile of their unit, in Bluetooth range; the lock opens, the server logs it, the use is counted. */
    @Test fun unlockFromTile() {
        SimulatedLocks.inRange(a101, -55)
        val main = home("tenant@example.com", "1234")
        val grid = tiles(main)
        session.await { device(a101)?.takeIf { it.connectionState == ConnectionState.Discovered } }
        val unlocks = { session.server.objects("activity").count {
            val event = it.getAsJsonObject("event")
            event.get("subtype").asString == "lock.unlock" && event.getAsJsonObject("lock").get("id").asString == "lock-a101" } }
        val before = unlocks()
        cell(grid, R.id.unit_name, "A101").performClick()
        // the tap counts a use at once
        val stored = { session.result<SEUnitandDevices?> { done -> DatabaseHelper(main).fetchUnitByUUID("unit-a101") { done(it) } }?.unit }
        session.await { stored()?.takeIf { it.useCount == 1 } }
        session.await { SimulatedLocks.received(a101).takeIf { it.isNotEmpty() } }
        session.await { (unlocks() > before).takeIf { it } }
        // a later sync of the units brings the server's changes and keeps the count
        session.server.find("units", "uuid", "unit-a101")!!.addProperty("name", "A101 front")
        session.result<Array<SEError?>> { done -> ApiClient(main).getLocksByUser { done(arrayOf(it)) } }
        val synced = stored()!!
        assertEquals("A101 front" to 1, synced.name to synced.useCount)
    }

    /** J15 error path: a sleeping padlock gets the wake instructions, which close once the lock is heard. */
    @Test fun wakeSleepingPadlock() {
        session.server.find("locks", "uuid", "lock-a101")!!.addProperty("hwType", "padlock")
        val main = home("tenant@example.com", "1234")
        val grid = tiles(main)
        session.await { device(a101)?.takeIf { it.isNokeOne } }
        cell(grid, R.id.unit_name, "A101").performClick()
        session.await { main.supportFragmentManager.findFragmentByTag("wakelock") as? WakeLockDialogFragment }
        assertTrue(SimulatedLocks.received(a101).isEmpty())
        SimulatedLocks.inRange(a101, -60)
        session.await { (main.supportFragmentManager.findFragmentByTag("wakelock") == null).takeIf { it } }
    }

    /** J17: a manager's entries tile opens the sheet of the site's entries. */
    @Test fun entriesSheet() {
        val main = home("manager@example.com", "5678")
        val label = main.getString(R.string.count_entries, "2")
        runCatching { session.await { text(main, R.id.entry_label).takeIf { it == label } } }
            .onFailure { throw AssertionError("entries tile reads '${text(main, R.id.entry_label)}'") }
        main.findViewById<View>(R.id.entries_view).performClick()
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag("entries")?.view }
        assertEquals(main.getString(R.string.entries), sheet.findViewById<TextView>(R.id.title).text.toString())
        val list = sheet.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { list.adapter?.itemCount?.takeIf { it == 2 } }
        // out of Bluetooth reach, the row's unlock offers the remote unlock
        cell(list, R.id.name_view, "FRONT GATE").findViewById<View>(R.id.unlock_btn).performClick()
        positive(dialog(main.getString(R.string.remote_unlock)))
        session.await { session.server.find("locks", "uuid", "lock-front-gate")!!.i("unlockCount")!!.takeIf { it == 4 } }
    }

    /** The app opened again once the login's account details (feature flags) are stored: a new session start. */
    private fun reopened(first: MainActivity): MainActivity {
        session.await { FeatureFlagHelper(first).has(FeatureFlagHelper.Feature.EssAppTransition).takeIf { it } }
        return session.start(Intent(first, MainActivity::class.java)) as MainActivity
    }

    /** J27: a tenant with the move-to-app flag is offered the new app at the session's start; Download opens its store page. */
    @Test fun moveToAnotherApp() {
        session.server.find("users", "email", "tenant@example.com")!!.getAsJsonArray("featureFlags").add("ess_app_transition")
        val main = reopened(home("tenant@example.com", "1234"))
        // this build (its application id) shows no banner on Home
        assertEquals(View.GONE, main.findViewById<View>(R.id.app_transition_layout).visibility)
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag(AppTransitionDialogFragment.TAG)?.view }
        val store = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id="))
        shadowOf(main.packageManager).addResolveInfoForIntent(store, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Store" } })
        sheet.findViewById<View>(R.id.download_button).performClick()
        assertEquals(store.data, session.await { shadowOf(main).nextStartedActivity }.data)
    }

    /** J27 error path: neither a store nor a browser answers; the user is told. */
    @Test fun moveToAnotherAppWithoutStore() {
        session.server.find("users", "email", "tenant@example.com")!!.getAsJsonArray("featureFlags").add("ess_app_transition")
        val main = reopened(home("tenant@example.com", "1234"))
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag(AppTransitionDialogFragment.TAG)?.view }
        sheet.findViewById<View>(R.id.download_button).performClick()
        assertEquals("No Play Store or Browser App", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
