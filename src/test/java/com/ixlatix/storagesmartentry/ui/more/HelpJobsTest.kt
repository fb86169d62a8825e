/*
 * Checks the help and support screen for a tenant: opening a topic, opening the contact dialog,
 * and the answer to a denied phone permission. Both tests log in first and then start
 * HelpAndSupportActivity straight from an intent instead of going through the More tab.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J62: help and support as More -> Help & support opens it for a client (MoreFragment.supportTapped). */
@RunWith(RobolectricTestRunner::class)
class HelpJobsTest {
    @get:Rule val session = TestSession()

    @Test fun tenantReadsATopicAndReachesTheFrontDeskDialog() {
        val main = session.login("tenant@example.com", "1234")
        // Started by intent, so the More tab is never opened here.
        val help = session.start(Intent(main, HelpAndSupportActivity::class.java))

        row(help, help.getString(R.string.sharing_a_key)).performClick()
        // The topic's detail screen must show that topic's description text.
        val detail = session.start(shadowOf(help).nextStartedActivity)
        assertEquals(help.getString(R.string.description_sharing), detail.findViewById<TextView>(R.id.description).text.toString())

        row(help, help.getString(R.string.contact_us)).performClick()
        // The contact dialog is a fragment tagged "Support", awaited until it has been attached.
        val dialog = session.await { (help as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag("Support") as? SupportDialogFragment }
        val root = dialog.requireView()
        // For this tenant the dialog offers the front-desk call and hides the FAQs.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.call_front_desk).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.faqs).visibility)
    }

    @Test fun callWithoutPhonePermissionSaysSo() {
        val main = session.login("tenant@example.com", "1234")
        val help = session.start(Intent(main, HelpAndSupportActivity::class.java)) as HelpAndSupportActivity
        help.callSupportTapped()
        // Waits until the tap has asked for a permission, so the denial below answers a real
        // request.
        session.await { shadowOf(help).lastRequestedPermission }
        // Delivers a denial for CALL_PHONE with request code 100 straight to the activity.
        help.onRequestPermissionsResult(100, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(help.getString(R.string.phone_permission_denied), ShadowToast.getTextOfLatestToast())
    }
}
