package com.ixlatix.storagesmartentry.ui.install

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J66: the Install tab and the installer tools hub (More → Installer tools), as the installer. */
@RunWith(RobolectricTestRunner::class)
class InstallerToolsJobsTest {
    @get:Rule val session = TestSession()

    /** The hub, through the More tab's "Installer tools" row. */
    private fun hub(main: MainActivity): Activity {
        com.ixlatix.storagesmartentry.ui.more.moreRow(session, main, "Installer tools").performClick()
        return session.start(shadowOf(main).nextStartedActivity)
    }

    private fun tap(from: Activity, rowId: Int): Activity {
        from.findViewById<View>(rowId).performClick()
        return session.start(shadowOf(from).nextStartedActivity)
    }

    /** The list row (recycler child) holding a TextView with [text], once it is there. */
    private fun listRow(activity: Activity, text: String): View = session.await {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { has(it) }
    }

    private fun device(uuid: String) = session.result<com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice?> { done ->
        DatabaseHelper(session.app).fetchDeviceByUUID(uuid) { done(it) } }

    private fun count(row: View) = row.findViewById<TextView>(R.id.count).text.toString()

    private fun dialog(title: String? = null): Dialog = session.await {
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing &&
            (title == null || it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == title) }
    }

    /** Install tab for keypads → item status; the keypad waiting for install goes through the guide. */
    @Test fun installTabTakesAKeypadThroughTheInstallGuide() {
        session.server.find("locks", "uuid", "keypad-front-gate")!!.addProperty("installStep", 1)
        val main = session.loginInstaller()
        main.showInstallPage("keypad")
        val status = session.start(session.await { shadowOf(main).nextStartedActivity })
        assertEquals(ItemType.Keypad, status.intent.getSerializableExtra("itemType"))
        listRow(status, "Front Gate Keypad").performClick()
        val guide = session.start(shadowOf(status).nextStartedActivity)
        assertEquals(InstallGuideActivity::class.java, guide.javaClass)
        listRow(guide, guide.getString(R.string.done)).findViewById<View>(R.id.button).performClick()
        val result = shadowOf(guide).resultIntent
        shadowOf(status).receiveResult(shadowOf(status).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        session.await { device("keypad-front-gate")?.installStep?.takeIf { it == 2 } }
    }

    /** A page asked for while the network tab shows brings the install tab back; a turned device keeps one of each page. */
    @Test fun installTabComesBackForAnAskedPage() {
        val main = session.loginInstaller()
        main.showTab(R.id.tab_install)
        val tabs = session.await { main.supportFragmentManager.findFragmentByTag(R.id.tab_install.toString())?.view }
            .findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
        tabs.getTabAt(1)!!.select()
        main.showTab(R.id.tab_home)
        main.showInstallPage("keypad")
        session.await { true }
        assertEquals(0, tabs.selectedTabPosition)
        val turned = session.recreate(main) as MainActivity
        session.await { true }
        assertEquals(listOf("install", "network"), turned.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it == "install" || it == "network" }.sorted())
    }

    /** Installer tools: site-health counters; the offline row lists the offline lock. */
    @Test fun installerToolsCountOfflineLocks() {
        val tools = tap(hub(session.loginInstaller()), R.id.installer_tools_row)
        val status = listRow(tools, tools.getString(R.string.unit_controller_status))
        assertEquals("8/9", count(status))
        status.performClick()
        val details = session.start(shadowOf(tools).nextStartedActivity)
        assertNotNull(listRow(details, "A103"))
    }

    @Test fun installerToolsWithTheServerDownShowTheError() {
        val hub = hub(session.loginInstaller())
        session.server.stop()
        tap(hub, R.id.installer_tools_row)
        assertNotNull(dialog())
    }

    /** Site audits: Start in the start dialog creates an audit on the server and opens it. */
    @Test fun startingASiteAuditCreatesIt() {
        val audits = tap(hub(session.loginInstaller()), R.id.start_audit_row)
        dialog(audits.getString(R.string.start_site_audit)).let { (it as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        session.await { session.server.objects("siteAudits").firstOrNull { it.get("state").asString == "in progress" } }
        val detail = session.await { shadowOf(audits).nextStartedActivity }
        assertEquals(SiteAuditDetailActivity::class.java.name, detail.component!!.className)
    }

    /** Digital audit: counts per audit item; "Units without locks" lists those units, "Offline locks" the lock. */
    @Test fun digitalAuditListsUnitsWithoutLocksAndOfflineLocks() {
        val main = session.loginInstaller()
        // the site's units are stored, as they are once the app has loaded them
        session.await { session.result<Map<String, Int>> { done -> com.ixlatix.storagesmartentry.database.DatabaseHelper(session.app).getInstallToolCounts { done(it) } }["unitCount"]?.takeIf { it == 17 } }
        val audit = tap(hub(main), R.id.digital_audit_row)
        val noLock = listRow(audit, audit.getString(R.string.audit_no_lock_units))
        session.await { count(noLock).takeIf { it == "8/17" } }
        noLock.performClick()
        val details = session.start(session.await { shadowOf(audit).nextStartedActivity })
        assertNotNull(listRow(details, "A105"))
        listRow(audit, audit.getString(R.string.audit_offline_locks)).performClick()
        val locks = session.start(session.await { shadowOf(audit).nextStartedActivity })
        assertNotNull(listRow(locks, "A103"))
    }

    /** Guides: the quick start for a new lock shows its six steps. */
    @Test fun quickStartGuideShowsItsSteps() {
        val guide = tap(hub(session.loginInstaller()), R.id.noke_one_guide_row)
        assertEquals(6, guide.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    /** Unlock and setup: the lock still in setup, unlocked once from its install status, leaves setup. */
    @Test fun unlockingALockInSetupCompletesItsSetup() {
        com.ixlatix.nokemobilelibrary.SimulatedLocks.clear()
        com.ixlatix.nokemobilelibrary.SimulatedLocks.inRange("D0:00:00:00:03:05", -55, "2E")
        try {
            val status = tap(hub(session.loginInstaller()), R.id.install_locks_row)
            listRow(status, "Elevator").performClick()
            val unlock = session.start(shadowOf(status).nextStartedActivity)
            assertEquals(unlock.getString(R.string.complete_setup), session.await {
                unlock.findViewById<TextView>(R.id.title_tv).text.toString().takeIf { it.isNotEmpty() } })
            session.await { device("lock-elevator")?.takeIf { it.connectionState == com.ixlatix.storagesmartentry.database.entities.ConnectionState.Discovered } }
            unlock.findViewById<View>(R.id.unlock_button).performClick()
            session.await { device("lock-elevator")?.takeIf { it.syncFlag == "" } }
        } finally {
            com.ixlatix.nokemobilelibrary.SimulatedLocks.clear()
        }
    }
}
