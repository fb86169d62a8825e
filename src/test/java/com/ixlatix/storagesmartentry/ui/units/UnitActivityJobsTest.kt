/*
 * Opens a tenant's unit A101, taps its activity row and checks that the activity screen lists only
 * that unit's logs. The logs are read from the RecyclerViewAdapter's items once they are not
 * empty. The list is laid out before its first cell's title is checked, because a RecyclerView has
 * no child views until layout.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.layout
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J37: a unit's activity. */
@RunWith(RobolectricTestRunner::class)
class UnitActivityJobsTest {
    @get:Rule val session = TestSession()

    @Test fun tenantSeesTheUnitsActivity() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        val detail = openUnit(session, main, "A101")
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // The activity row is looked up inside await because it may not be bound yet; the click
        // starts the screen taken on the next line.
        session.await { runCatching { row(rows, detail.getString(R.string.activity)) }.getOrNull() }.performClick()
        val screen = session.start(shadowOf(detail).nextStartedActivity) as UnitActivity
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        @Suppress("UNCHECKED_CAST")
        val logs = session.await { (list.adapter as RecyclerViewAdapter<ActivityLog>).items.takeIf { it.isNotEmpty() } }
        // only A101's entries: the tenant's unlock
        assertEquals(listOf("A101"), logs.map { it.unitName }.distinct())
        layout(list)
        // Child 0 exists only after the layout call above.
        val cell = list.getChildAt(0)
        assertTrue(cell.findViewById<TextView>(R.id.title_tv).text.isNotEmpty())
    }
}
