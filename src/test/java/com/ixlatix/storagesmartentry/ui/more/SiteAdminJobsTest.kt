package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.view.View
import android.widget.TextView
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

/** J64: access codes as More -> Access codes opens them (MoreFragment.accessCodesTapped). */
@RunWith(RobolectricTestRunner::class)
class SiteAdminJobsTest {
    @get:Rule val session = TestSession()

    @Test fun managerResendsAnAccessCodeAndOpensIt() {
        val main = session.login("manager@example.com", "5678")
        val codes = session.start(Intent(main, AccessCodesActivity::class.java))
        val cell = session.await { runCatching { row(codes, "Terry Tenant") }.getOrNull() }
        cell.findViewById<View>(R.id.button).performClick()
        session.await { session.server.objects("accessCodes").first { it.get("accessCodeUUID").asString == "code-tenant" }
            .get("state").asString.takeIf { it == "pending" } }

        cell.performClick()
        val detail = session.start(shadowOf(codes).nextStartedActivity)
        assertNotNull(session.await { runCatching { row(detail, "482913") }.getOrNull() })
    }

    @Test fun resendWithTheServerDownShowsTheError() {
        val main = session.login("manager@example.com", "5678")
        val codes = session.start(Intent(main, AccessCodesActivity::class.java))
        val cell = session.await { runCatching { row(codes, "Terry Tenant") }.getOrNull() }
        session.server.stop()
        cell.findViewById<View>(R.id.button).performClick()
        assertNotNull(session.await { ShadowDialog.getLatestDialog() })
    }
}
