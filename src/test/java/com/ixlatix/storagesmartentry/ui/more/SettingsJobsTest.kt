/*
 * Tests the Settings screen for a tenant: the temperature unit picked through a picker screen,
 * saved to the prefs and to the server's user record, and the error dialog when the site-time
 * switch is used with the server stopped. The file also defines row(), the shared helper that the
 * other test files use to find a list row by its visible text.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J61: settings as More -> Settings opens them (MoreFragment.settingsTapped). */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @get:Rule val session = TestSession()

    @Test fun tenantPicksCelsiusAndTheServerKeepsIt() {
        val main = session.login("tenant@example.com", "1234")
        val settings = session.start(Intent(main, SettingsActivity::class.java))
        // The screen shows this version text.
        assertEquals("6.2.0", settings.findViewById<TextView>(R.id.version).text.toString())

        // The row's edit button opens the unit picker for a result.
        row(settings, settings.getString(R.string.temp_display)).findViewById<View>(R.id.edit_button).performClick()
        val pick = shadowOf(settings).nextStartedActivityForResult
        val picker = session.start(pick.intent)
        row(picker, picker.getString(R.string.celsius)).performClick()
        // The picker's result intent is forwarded to Settings by hand, since no result reaches
        // Settings on its own here.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)

        // The pref changes first; the server's user record must then hold the same value.
        session.await { session.prefs.temperatureDisplay.takeIf { it == "celsius" } }
        val me = session.server.objects("users").first { it.get("email")?.asString == "tenant@example.com" }
        assertEquals("celsius", me.get("temperature").asString)
    }

    @Test fun siteTimeSwitchWithTheServerDownShowsTheError() {
        val main = session.login("tenant@example.com", "1234")
        val settings = session.start(Intent(main, SettingsActivity::class.java))
        // Stopped after Settings has loaded, so only the switch's request fails.
        session.server.stop()
        val switch = row(settings, settings.getString(R.string.display_time)).findViewById<SwitchCompat>(R.id.cell_switch)
        // The click is made with the switch pressed, as during a real touch.
        switch.isPressed = true
        switch.performClick()
        assertNotNull(session.await { ShadowDialog.getLatestDialog() })
    }
}

/** The list row (recycler child) holding a TextView with [text]. */
internal fun row(activity: Activity, text: String): View {
    // The list is laid out at 1080x4000, so only rows within that height can be found.
    val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    // Searches the whole view tree of a row for a TextView whose text matches exactly, at any
    // depth.
    fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
        (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
    // first() throws NoSuchElementException when no row matches, which is why callers wrap row()
    // in runCatching inside await.
    return (0 until list.childCount).map { list.getChildAt(it) }.first { has(it) }
}
