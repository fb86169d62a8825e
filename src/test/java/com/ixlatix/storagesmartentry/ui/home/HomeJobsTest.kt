package com.ixlatix.storagesmartentry.ui.home

import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    @get:Rule val session = TestSession()

    @Before fun keyStore() = HomeTestKeyStore.install()

    /** J12: after login the Home tab shows the selected site's name, address and phone. */
    @Test fun siteAtAGlance() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        val name = main.findViewById<TextView>(R.id.site_name)
        session.await { name.text.toString().takeIf { it == "Harbor Street Storage" } }
        val address = main.findViewById<TextView>(R.id.site_address).text.toString()
        assertTrue(address, address.contains("1 Harbor Street"))
        assertTrue(main.findViewById<TextView>(R.id.site_phone).text.isNotEmpty())
    }
}
