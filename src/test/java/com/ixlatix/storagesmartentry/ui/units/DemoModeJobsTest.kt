package com.ixlatix.storagesmartentry.ui.units

import android.content.Intent
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.more.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J65: demo mode as More -> Demo mode opens it for a manager (MoreFragment.demoModeTapped). */
@RunWith(RobolectricTestRunner::class)
class DemoModeJobsTest {
    @get:Rule val session = TestSession()

    @Test fun managerStartsDemoModeOnAVacantUnit() {
        val main = session.login("manager@example.com", "5678")
        val select = session.start(Intent(main, SelectDemoModeUnitActivity::class.java))
        session.await { runCatching { row(select, "A102") }.getOrNull() }.performClick()

        assertEquals(MainActivity::class.java.name, shadowOf(select).nextStartedActivity.component!!.className)
        assertTrue(session.prefs.demoMode)
        val dao = AppDatabase.getAppDatabase(session.app).seUnitDao()
        session.await { session.result<Boolean> { done -> Thread { done(dao.unitsWithUUIDs(listOf("unit-a102")).first().demoMode) }.start() }.takeIf { it } }
    }
}
