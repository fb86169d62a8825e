package com.ixlatix.storagesmartentry.ui.login

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.more.TutorialsActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J06 installer site choice, J07 intro slides and server tutorials. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobsTest {

    @get:Rule val session = TestSession()

    @Before fun setUp() {
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(session.app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(false)
    }

    private fun RecyclerView.rows(): Int = adapter?.itemCount ?: 0

    private fun RecyclerView.tapRow(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Logs in on the login screen as on a slow network: the server answers nothing after the login
     * until [check] has looked at the screen the login opened.
     */
    private fun <T : Activity> loginOnSlowNetwork(email: String, password: String, check: (Activity) -> T): T {
        session.prefs.loginMethod = LoginMethod.Email
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email_edit_text).setText(email)
        login.findViewById<EditText>(R.id.password_edit_text).setText(password)
        val release = session.holdAnswersAfter("user/login/")
        try {
            login.findViewById<View>(R.id.login_button).performClick()
            return check(session.start(session.await { shadowOf(login).nextStartedActivity }))
        } finally {
            release()
        }
    }

    @Test fun j07IntroSlidesOnFirstLogin() {
        session.prefs.seenTutorial = false
        val intro = loginOnSlowNetwork("manager@example.com", "5678") { screen ->
            (screen as WelcomeIntroActivity).also {
                assertEquals("the manager's five slides", 5, it.findViewById<ViewPager>(R.id.pager).adapter!!.count)
            }
        }
        assertTrue(session.prefs.seenTutorial)
        val next = intro.findViewById<TextView>(R.id.next_text)
        repeat(4) { next.performClick(); session.await { Unit } }
        assertEquals(intro.getString(R.string.done), next.text.toString())
        next.performClick()
        assertEquals(MainActivity::class.java.name, session.await { shadowOf(intro).nextStartedActivity }.component!!.className)
    }

    @Test fun j07ServerTutorialFromTheTutorialsList() {
        // The GIF view needs the gif library's native code, which Robolectric lacks: an HTML tutorial
        session.server.find("tutorials", "tutorialUUID", "tutorial-share")!!.addProperty("embeddedHTML", "<p>Share your unit</p>")
        val main = session.login("manager@example.com", "5678", tutorialsSeen = false)
        val list = session.start(Intent(main, TutorialsActivity::class.java))   // More -> Tutorials
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { rows.rows().takeIf { it == 2 } }
        rows.tapRow(0)
        val intent = session.await { shadowOf(list).nextStartedActivity }
        val tutorial = session.start(intent) as WelcomeIntroActivity
        assertEquals(View.VISIBLE, session.await { tutorial.findViewById<View>(R.id.web_view) }.visibility)
        // the device turns: the page still shows the tutorial
        val turned = session.recreate(tutorial)
        assertEquals(View.VISIBLE, session.await { turned.findViewById<View>(R.id.web_view) }.visibility)

        turned.findViewById<TextView>(R.id.next_text).performClick()   // the only page is the last
        assertTrue("a server tutorial goes back where it came from", turned.isFinishing)
        val seen = { session.server.find("users", "uuid", "user-manager")!!.getAsJsonArray("seenTutorials")?.map { it.asString } }
        session.await { seen()?.takeIf { "tutorial-share" in it } }
    }

    @Test fun j06InstallerChoosesASiteNearbyOrAsksForAccess() {
        session.server.find("sites", "uuid", "site-hilltop")!!.addProperty("installerAccountsEnabled", false)
        shadowOf(session.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        session.server.find("users", "email", "installer@example.com")!!.addProperty("requireTwoStep", false)
        val sites = loginOnSlowNetwork("installer@example.com", "9999") { it as InstallerSiteSelectionActivity }

        // Robolectric has no Google Play services, so the fused location never answers: the test
        // gives the screen the last known location a device at the Harbor site would, then pulls
        // the list to refresh.
        InstallerSiteSelectionActivity::class.java.getDeclaredField("currentLocation").apply { isAccessible = true }
            .set(sites, Location("fused").apply { latitude = 40.7128; longitude = -74.0060 })
        session.pullToRefresh(sites.findViewById(R.id.swipe_container))
        // both site lists (the held one from the screen's start and the refresh's) have come in,
        // so no late one rebinds the rows under the taps below
        session.settle()
        val rows = sites.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { rows.rows().takeIf { it == 2 } }   // Harbor and Hilltop; Bayview is another company's

        rows.tapRow(1)   // Hilltop, not in installer mode
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        session.await { session.server.objects("installerRequests").firstOrNull { it.get("siteUUID").asString == "site-hilltop" } }
        assertEquals(sites.getString(R.string.installer_access_requested), dialogMessage())

        rows.tapRow(0)   // Harbor
        assertEquals(MainActivity::class.java.name, session.await { shadowOf(sites).nextStartedActivity }.component!!.className)
        assertEquals("site-harbor", session.server.find("users", "uuid", "user-installer")!!.get("currentSiteUUID").asString)
    }

    /** J06 without a location (none given to the app): every site is listed, so the installer can still choose. */
    @Test fun j06InstallerWithoutALocationSeesEverySite() {
        session.server.find("users", "email", "installer@example.com")!!.addProperty("requireTwoStep", false)
        val sites = loginOnSlowNetwork("installer@example.com", "9999") { it as InstallerSiteSelectionActivity }
        val rows = sites.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { rows.rows().takeIf { it == 2 } }   // Harbor and Hilltop, as they came
    }

    private fun dialogMessage(): String = session.await {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    private fun dialogButton(which: Int): Button {
        val dialog = ShadowDialog.getLatestDialog()
        return (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which) ?: (dialog as android.app.AlertDialog).getButton(which)
    }
}
