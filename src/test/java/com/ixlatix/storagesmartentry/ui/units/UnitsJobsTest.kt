package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** J32: the Units tab lists, sorts and filters the site's units. */
@RunWith(RobolectricTestRunner::class)
class UnitsJobsTest {
    @get:Rule val session = TestSession()

    @Test fun browseSortAndFilterUnits() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val units = openUnitsTab(main)
        // every unit of the site, in name order
        val all = session.await { unitNames(units).takeIf { it.size == 17 } }
        assertEquals("A101", all.first())

        // sort by name, descending
        units.findViewById<View>(R.id.name_sort).performClick()
        session.await { unitNames(units).takeIf { it.firstOrNull() == "Front Gate" } }

        // filters: occupied units only, then those in Building B
        units.findViewById<View>(R.id.filter).performClick()
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag("filters") as? FiltersFragment }
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        clickRow(rows, main.getString(R.string.occupied))
        assertEquals(listOf("B201", "A101"), session.await { unitNames(units).takeIf { it.size == 2 } })
        clickRow(rows, "Building B")
        assertEquals(listOf("B201"), session.await { unitNames(units).takeIf { it.size == 1 } })
        assertTrue(units.findViewById<View>(R.id.filter).findViewById<TextView>(R.id.text_view).text.endsWith("(2)"))

        // clear: every unit again
        sheet.requireView().findViewById<View>(R.id.clear).performClick()
        session.await { unitNames(units).takeIf { it.size == 17 } }
    }

    @Test fun filterThatMatchesNothingShowsNoUnits() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val units = openUnitsTab(main)
        session.await { unitNames(units).takeIf { it.size == 17 } }
        units.findViewById<View>(R.id.filter).performClick()
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag("filters") as? FiltersFragment }
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // no unit is both an elevator and rentable
        clickRow(rows, main.getString(R.string.elevator))
        clickRow(rows, main.getString(R.string.rentable))
        session.await { unitNames(units).takeIf { it.isEmpty() } }
        val empty = units.findViewById<RecyclerView>(R.id.units_recycler_view)
        layout(empty)
        assertEquals(1, empty.adapter!!.itemCount)
    }

    companion object {
        fun openUnitsTab(main: MainActivity): View {
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_units
            return (main.supportFragmentManager.findFragmentByTag(R.id.tab_units.toString()) as UnitsFragment).requireView()
        }

        /** The units the Units tab's list holds, in its order. */
        @Suppress("UNCHECKED_CAST")
        fun unitItems(units: View): List<SEUnitandDevices> =
            (units.findViewById<RecyclerView>(R.id.units_recycler_view).adapter as RecyclerViewAdapter<SEUnitandDevices>).items

        fun unitNames(units: View): List<String> = unitItems(units).map { it.unit.name }

        fun layout(view: View) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 20000)
        }

        /** Taps a form's zone [field], picks the first zone the picker lists and hands the pick back to [form]; returns its uuid. */
        fun pickFirstZone(session: TestSession, form: Activity, field: View): String {
            field.performClick()
            val pick = Shadows.shadowOf(form).nextStartedActivityForResult
            val picker = session.start(pick.intent)
            val zones = picker.findViewById<RecyclerView>(R.id.recycler_view)
            session.await { zones.adapter?.itemCount?.takeIf { it > 0 } }
            layout(zones)
            zones.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val result = Shadows.shadowOf(picker)
            Shadows.shadowOf(form).receiveResult(pick.intent, result.resultCode, result.resultIntent)
            return result.resultIntent.getStringExtra("selectedZoneUUID")!!
        }

        /** Taps the row of a list that shows [text]. */
        fun clickRow(list: RecyclerView, text: String) = row(list, text).performClick()

        /** The row of a list that shows [text]. */
        fun row(list: RecyclerView, text: String): View {
            layout(list)
            fun find(v: View): Boolean = v is TextView && v.text.toString() == text || (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
            return (0 until list.childCount).map { list.getChildAt(it) }.first { find(it) }
        }

        /** The row of a screen's list that shows [text], once it is there. */
        fun rowOf(session: TestSession, activity: Activity, text: String): View {
            val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
            return session.await { runCatching { row(list, text) }.getOrNull() }
        }

        /** The lock comes in range; waits until the scan has found it (its row reads Discovered). */
        fun discovered(session: TestSession, mac: String, hardwareVersion: String = "2E") = session.await {
            SimulatedLocks.inRange(mac, -60, hardwareVersion)
            session.result<PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(mac, it) }?.takeIf { it.connectionState == ConnectionState.Discovered }
        }

        /** Opens a unit's detail screen from the Units tab. */
        fun openUnit(session: TestSession, main: MainActivity, name: String): UnitDetailActivity {
            val units = openUnitsTab(main)
            // once the login's sync has stored the unit's locks too (the detail reads them at open)
            val position = session.await {
                unitItems(units).indexOfFirst { item ->
                    item.unit.name == name && (item.devices.isNotEmpty() || session.server.objects("locks").none { it.get("unitUUID")?.asString == item.unit.uuid })
                }.takeIf { it >= 0 }
            }
            val list = units.findViewById<RecyclerView>(R.id.units_recycler_view)
            layout(list)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            return session.start(Shadows.shadowOf(main).nextStartedActivity) as UnitDetailActivity
        }
    }
}
