/*
 * Checks the activity log tab: a manager narrows the log through the filters screen and its unit
 * picker, and a tenant's tabs change the subtypes in the search request. Rows are read by laying
 * out the RecyclerView at a fixed size and collecting the text of every TextView under each child.
 * Requests are checked through the bodies of the activity/search calls the server recorded.
 */
package com.ixlatix.storagesmartentry.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.ui.units.SelectUnitsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Views are walked depth first. Buttons and other TextView subclasses count as TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(list: RecyclerView, text: String): View =
        session.await { rows(list).firstOrNull { r -> texts(r).any { it == text } } }

    /**
     * This is the body of the newest recorded request whose path contains activity/search.
     */
    private fun lastSearch() = session.server.requests.last { it.get("path").asString.contains("activity/search") }.getAsJsonObject("body")

    @Test fun j55ManagerFiltersTheActivityLog() {
        val main = session.login("manager@example.com", "5678")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_activity
        val list = main.findViewById<RecyclerView>(R.id.activity_recycler_view)
        session.await { rows(list).takeIf { r -> r.isNotEmpty() } }
        main.findViewById<View>(R.id.filters_toggle_view).performClick()
        val filtersIntent = shadowOf(main).nextStartedActivityForResult
        val filters = session.start(filtersIntent.intent) as ActivityFiltersActivity
        val pickerList = filters.findViewById<RecyclerView>(R.id.recycler_view)
        // This selects the unlock event type.
        row(pickerList, filters.getString(R.string.unlock)).performClick()
        // Units → the unit picker; it answers with the picked unit
        rows(pickerList).filter { r -> texts(r).any { it == filters.getString(R.string.none) } }[1].performClick()
        val picker = shadowOf(filters).nextStartedActivityForResult
        assertEquals(SelectUnitsActivity::class.java.name, picker.intent.component!!.className)
        // This simulates the unit picker returning one uuid.
        shadowOf(filters).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("uuids", arrayListOf("unit-a101")))
        filters.findViewById<View>(R.id.done_button).performClick()
        // The filters screen's result code and intent are passed to the main screen as its
        // activity result.
        shadowOf(main).receiveResult(filtersIntent.intent, shadowOf(filters).resultCode, shadowOf(filters).resultIntent)
        // This waits until a search is sent with exactly one unitUUID.
        session.await { lastSearch().getAsJsonArray("unitUUIDs")?.takeIf { it.size() == 1 } }
        assertEquals("unit-a101", lastSearch().getAsJsonArray("unitUUIDs")[0].asString)
        // After the filter, every row in the log must mention A101.
        session.await { rows(list).takeIf { r -> r.isNotEmpty() && r.all { row -> texts(row).any { it.contains("A101") } } } }
        assertTrue(texts(main.findViewById(R.id.filters_toggle_view)).any { it.endsWith("(1)") })
    }

    @Test fun j55TenantTabs() {
        val main = session.login("tenant@example.com", "1234")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_activity
        val tabs = main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        assertEquals(View.VISIBLE, tabs.visibility)
        // Index 2 is the third tab. The search that follows must ask only for subtypes starting
        // with "share".
        tabs.getTabAt(2)!!.select()
        session.await { lastSearch().getAsJsonArray("subtype")?.takeIf { s -> s.all { it.asString.startsWith("share") } } }
    }
}
