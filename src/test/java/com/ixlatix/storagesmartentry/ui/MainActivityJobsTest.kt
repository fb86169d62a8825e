/*
 * Runs app-level flows under Robolectric: a slice entry row leading to a remote unlock, the
 * refusal when a gateway is offline, the "+" add menu, unit search, and Firebase push
 * notifications. Most tests log in through TestSession and then check both the UI and the session
 * server's records, such as a lock's unlockCount, to see what reached the server. The waits go
 * through session.await blocks that return null until their condition holds, using takeIf or a
 * nullable lookup.
 */
package com.ixlatix.storagesmartentry.ui

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.slice.Slice
import com.google.firebase.messaging.RemoteMessage
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.server.StandInServer.Companion.i
import com.ixlatix.storagesmartentry.services.SmartEntryFirebaseMessagingService
import com.ixlatix.storagesmartentry.sliceproviders.SmartEntrySliceProvider
import com.ixlatix.storagesmartentry.ui.nav.AddItemFragment
import com.ixlatix.storagesmartentry.ui.units.HandleAccessRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    @get:Rule val session = TestSession()


    /**
     * lastOrNull picks the newest matching dialog, so an older dialog with the same title does not
     * satisfy the wait.
     */
    private fun dialogTitled(title: String): AlertDialog = session.await {
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { shadowOf(it).title.toString() == title }
    }

    /** The slice's row for [title], once the login's sync has also stored the front gate's lock (as a user picks it later). */
    private fun bindUntil(provider: SmartEntrySliceProvider, title: String): Slice.Item {
        // The front gate lock's mac is read from the server record. Then the test waits until the
        // login sync has stored that device in the local database.
        val mac = session.server.find("locks", "uuid", "lock-front-gate")!!.get("mac").asString
        session.await { session.result<com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(mac, it) } }
        // The slice is bound only after the lock is stored, and binding is retried until a row
        // with the title appears.
        return session.await { provider.onBindSlice(SmartEntrySliceProvider.unlockEntrySliceUri)?.rows?.firstOrNull { it.title == title } }
    }

    /**
     * Slice: the entries are listed; choosing one opens MainActivity, which unlocks it. Out of
     * Bluetooth reach that is the remote unlock (J16): asked, then sent through the gateway.
     */
    @Test fun sliceEntryUnlocksRemotely() {
        session.login("tenant@example.com", "1234")
        val provider = Robolectric.setupContentProvider(SmartEntrySliceProvider::class.java, "com.ixlatix.storagesmartentry")
        val row = bindUntil(provider, "Front Gate")
        // The row's action is a PendingIntent, and its shadow exposes the intent it would send.
        val intent = shadowOf(row.primaryAction!!.action).savedIntent
        assertEquals(SmartEntrySliceProvider.SLICE_PROVIDER_ENTRY_SELECTED, intent.action)

        val main = session.start(intent)
        // The question titled remote_unlock shows that the activity chose the remote path.
        val ask = dialogTitled(main.getString(R.string.remote_unlock))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The seeded count is 3, as the offline test below asserts, so one remote unlock sent
        // through the server makes it 4.
        session.await { session.server.find("locks", "uuid", "lock-front-gate")!!.i("unlockCount")!!.takeIf { it == 4 } }
    }

    /** J16 error path: a lock whose gateway is offline gets the "lock offline" notice, no request. */
    @Test fun remoteUnlockOffline() {
        // The flag is set before login, so the lock record synced to the app already carries it.
        session.server.find("locks", "uuid", "lock-front-gate")!!.addProperty("gwDelinquent", 1)
        session.login("tenant@example.com", "1234")
        val provider = Robolectric.setupContentProvider(SmartEntrySliceProvider::class.java, "com.ixlatix.storagesmartentry")
        val main = session.start(shadowOf(bindUntil(provider, "Front Gate").primaryAction!!.action).savedIntent)
        dialogTitled(main.getString(R.string.lock_offline))
        // unlockCount stays at its seeded 3, which shows no unlock request was sent.
        assertEquals(3, session.server.find("locks", "uuid", "lock-front-gate")!!.i("unlockCount"))
    }

    /** The "+" menu: a tenant gets "Share unit" and "Add fob"; a choice closes the menu. */
    @Test fun addMenu() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        // The menu item shows AddItemFragment under the tag "add".
        shadowOf(main).clickMenuItem(R.id.action_add)
        val menu = session.await { (main.supportFragmentManager.findFragmentByTag("add") as? AddItemFragment)?.view }
        assertEquals(main.getString(R.string.share_unit), menu.findViewById<TextView>(R.id.top_add_title).text.toString())
        assertEquals(main.getString(R.string.add_fob), menu.findViewById<TextView>(R.id.bottom_add_title).text.toString())
        // Clicking a row should dismiss the fragment. The wait below returns null until the tag
        // lookup finds nothing.
        menu.findViewById<android.view.View>(R.id.top_add_layout).performClick()
        session.await { (main.supportFragmentManager.findFragmentByTag("add") == null).takeIf { it } }
    }

    /** Search: typed text finds the manager's units by name (A101–A109 for "A10"). */
    @Test fun search() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        // The search waits until the manager's unit is in the local database, so there is data to
        // search.
        session.await { session.result<Any?> { done -> com.ixlatix.storagesmartentry.database.DatabaseHelper(main).fetchUnitByUUID("unit-a101") { done(it) } } }
        shadowOf(main).clickMenuItem(R.id.action_search)
        val view = session.await { (main.supportFragmentManager.findFragmentByTag("search") as? com.ixlatix.storagesmartentry.ui.nav.SearchFragment)?.view }
        // Setting the text directly stands in for typing, and the test relies on the search
        // reacting to the change.
        view.findViewById<TextView>(R.id.search_field).text = "A10"
        val list = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.search_recycler_view)
        session.await { list.adapter!!.itemCount.takeIf { it == 9 } }
    }

    /** Push: a message shows its notification; "manager_request_access" opens the request screen. */
    @Test fun pushMessage() {
        // setupService creates the service without Firebase delivering anything. The test calls
        // onMessageReceived itself.
        val service = Robolectric.setupService(SmartEntryFirebaseMessagingService::class.java)
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Access request")
            putString("gcm.notification.body", "Terry asks for access to A102")
            putString("gcm.notification.click_action", "manager_request_access")
            putString("unitUUID", "unit-a102")
        }
        // RemoteMessage is built from the bundle, so the notification title, body and click action
        // come from the keys above.
        service.onMessageReceived(RemoteMessage(bundle))
        val manager = session.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).allNotifications.last()
        assertEquals("Access request", shadowOf(posted).contentTitle.toString())
        // The notification's content intent targets HandleAccessRequestActivity and carries the
        // unitUUID from the message data.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(HandleAccessRequestActivity::class.java.name, open.component!!.className)
        assertEquals("unit-a102", open.getStringExtra("unitUUID"))
        // a second request, for another unit, opens that unit
        bundle.putString("unitUUID", "unit-a103")
        service.onMessageReceived(RemoteMessage(bundle))
        // The newest notification must carry unit-a103, not the unit-a102 of the first message.
        assertEquals("unit-a103", shadowOf(shadowOf(manager).allNotifications.last().contentIntent).savedIntent.getStringExtra("unitUUID"))
    }
}
