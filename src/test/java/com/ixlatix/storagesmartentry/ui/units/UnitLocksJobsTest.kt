/*
 * Tests the locks screen reached from a unit's detail. A manager sees both devices of Front Gate
 * and can open a device's detail; a tenant sees A101's one lock, but tapping it opens nothing.
 * openLocks logs in, opens the unit and taps the locks row, and devices reads the adapter's items
 * once they have loaded. A manager adding a controller to a unit that already has one gets a
 * warning, and cancelling it starts nothing.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.layout
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J39: a unit's locks, and opening a lock's detail. */
@RunWith(RobolectricTestRunner::class)
class UnitLocksJobsTest {
    @get:Rule val session = TestSession()

    private fun openLocks(email: String, password: String, unit: String): UnitLocksActivity {
        val main = session.login(email, password) as MainActivity
        val detail = openUnit(session, main, unit)
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // The locks row title carries the count, "Locks: 2" for Front Gate's two devices and
        // "Locks: 1" for A101, so both titles are tried.
        session.await { runCatching { row(rows, "Locks: 2") }.getOrNull() ?: runCatching { row(rows, "Locks: 1") }.getOrNull() }.performClick()
        return session.start(shadowOf(detail).nextStartedActivity) as UnitLocksActivity
    }

    @Suppress("UNCHECKED_CAST")
    private fun devices(locks: UnitLocksActivity): List<PersistedNokeDevice> =
        session.await { (locks.findViewById<RecyclerView>(R.id.recycler_view).adapter as RecyclerViewAdapter<PersistedNokeDevice>).items.takeIf { it.isNotEmpty() } }

    @Test fun managerSeesTheLocksAndOpensOne() {
        val locks = openLocks("manager@example.com", "5678", "Front Gate")
        assertEquals(setOf("lock-front-gate", "keypad-front-gate"), devices(locks).map { it.uuid }.toSet())
        val list = locks.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is laid out so that findViewHolderForAdapterPosition(0) returns a holder.
        layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(locks).nextStartedActivity
        assertEquals(DeviceDetailActivity::class.java.name, opened.component!!.className)
        // The started intent carries the first device's uuid and mac as the deviceUUID and mac
        // extras.
        assertEquals(devices(locks)[0].uuid, opened.getStringExtra("deviceUUID"))
        assertEquals(devices(locks)[0].mac, opened.getStringExtra("mac"))

        // adding another controller warns that the unit has one; cancelling keeps the screen
        locks.findViewById<View>(R.id.add_button).performClick()
        // as? yields null until an AppCompat AlertDialog is the latest dialog.
        val warning = session.await { ShadowDialog.getLatestDialog() as? AlertDialog }
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Cancelling the warning starts no activity.
        assertNull(shadowOf(locks).nextStartedActivity)
    }

    @Test fun tenantSeesLocksButNoDetail() {
        val locks = openLocks("tenant@example.com", "1234", "A101")
        assertEquals(listOf("lock-a101"), devices(locks).map { it.uuid })
        val list = locks.findViewById<RecyclerView>(R.id.recycler_view)
        layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // For the tenant the same tap starts no activity.
        assertNull(shadowOf(locks).nextStartedActivity)
    }
}
