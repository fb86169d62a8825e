/*
 * Tests the access-code list that a manager with the support access-code permission reaches from
 * More: resending a code, opening it, and the error when the server is down. accessCodes() grants
 * the permission, logs in and returns the opened list.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.view.View
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J64: access codes as More -> Access codes opens them (MoreFragment.accessCodesTapped). */
@RunWith(RobolectricTestRunner::class)
class SiteAdminJobsTest {
    @get:Rule val session = TestSession()

    /** More -> Access codes, for a manager with support's access-code permission. */
    private fun accessCodes(): android.app.Activity {
        // Added to the server's user record before login, so the Access codes row appears for the
        // manager.
        session.server.find("users", "email", "manager@example.com")!!
            .getAsJsonArray("permissions").add(com.google.gson.JsonPrimitive("support_get_access_codes"))
        val main = session.login("manager@example.com", "5678")
        moreRow(session, main, "Access codes").performClick()
        return session.start(shadowOf(main).nextStartedActivity)
    }

    @Test fun managerResendsAnAccessCodeAndOpensIt() {
        val codes = accessCodes()
        // The list loads asynchronously, so the lookup of the tenant's cell is retried until it
        // exists.
        val cell = session.await { runCatching { row(codes, "Terry Tenant") }.getOrNull() }
        cell.findViewById<View>(R.id.button).performClick()
        // The resend must leave the server's code in the pending state.
        session.await { session.server.objects("accessCodes").first { it.get("accessCodeUUID").asString == "code-tenant" }
            .get("state").asString.takeIf { it == "pending" } }

        cell.performClick()
        val detail = session.start(shadowOf(codes).nextStartedActivity)
        // The detail screen lists the code itself as one of its rows.
        assertNotNull(session.await { runCatching { row(detail, "482913") }.getOrNull() })
    }

    @Test fun resendWithTheServerDownShowsTheError() {
        val codes = accessCodes()
        val cell = session.await { runCatching { row(codes, "Terry Tenant") }.getOrNull() }
        // Stopped after the list has loaded, so only the resend fails.
        session.server.stop()
        cell.findViewById<View>(R.id.button).performClick()
        assertNotNull(session.await { ShadowDialog.getLatestDialog() })
    }
}
