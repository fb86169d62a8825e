/*
 * Checks which screen the launch activity opens for the stored session: login without one, and the
 * main screen only when the logged-in flag and a token are both saved.
 */
package com.ixlatix.storagesmartentry.ui.login

import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginValidateActivityTest {

    /**
     * Builds the launch activity afresh and returns the class name of the first screen it started,
     * or null if none.
     */
    private fun startedFromLauncher(): String? {
        val activity = Robolectric.buildActivity(LoginValidateActivity::class.java).setup().get()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun withoutSessionOpensLogin() {
        assertEquals(LoginActivity::class.java.name, startedFromLauncher())
    }

    @Test
    fun loggedInWithTokenOpensMain() {
        val prefs = SharedPreferencesHelper(RuntimeEnvironment.getApplication())
        // These preferences persist, so the later calls to startedFromLauncher read them.
        prefs.setLoggedIn(true)
        assertEquals("a flag without a token is no session", LoginActivity::class.java.name, startedFromLauncher())
        prefs.setToken("token")
        assertEquals(MainActivity::class.java.name, startedFromLauncher())
    }
}
