/*
 * Drives the login, PIN, two-step, password reset and account confirmation screens under
 * Robolectric against the session's server. Each test types into fields and taps views, then
 * follows the app with next(), which waits for and takes the next started activity, and with
 * session.start to run that screen. It reads dialogs through ShadowDialog and the PINs the server
 * sent from its outbox, then checks the saved preferences and server records. Before each test
 * biometrics are off, the tutorial counts as seen, email login is chosen and uncaught exceptions
 * are collected rather than ending the run; after it, the earlier handler is put back.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.users.ConfirmAccountActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J01–J05: log in (password, PIN, two-step), reset the password, confirm a new account. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * The app, its preferences, the server and the await and start helpers all come from this
     * rule.
     */
    @get:Rule val session = TestSession()

    /**
     * j01 turns biometrics back on only right before its login, where the fingerprint question is
     * expected; every other test logs in with them off.
     */
    @Before fun seenIntro() {
        biometrics(false)
        session.prefs.seenTutorial = true
        session.prefs.loginMethod = LoginMethod.Email
    }

    /** Whether the device offers biometrics (Robolectric's does by default). */
    private fun biometrics(available: Boolean) =
        org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(session.app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(available)

    /**
     * setup() takes the screen through create, start and resume, so its views can be found and
     * clicked at once.
     */
    private fun loginScreen(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * nextStartedActivity removes the intent it returns, so two calls in a row give two different
     * started screens.
     */
    private fun next(activity: Activity) = session.await { shadowOf(activity).nextStartedActivity }

    /** The message of the dialog shown last, once it is up. */
    private fun dialogMessage(): String = session.await {
        // Null until the latest dialog is up and has a message view, which makes await try again.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    private fun dialogButton(which: Int): Button {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // Screens show either AppCompat or framework alert dialogs; any other dialog type fails
        // this cast.
        return (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which) ?: (dialog as android.app.AlertDialog).getButton(which)
    }

    private fun sentTo(email: String, text: String) = session.await {
        // lastOrNull picks the newest matching mail, so after a resend this returns the new PIN
        // rather than the first one.
        session.server.outbox.lastOrNull { it.get("email")?.asString == email && it.get("text").asString.startsWith(text) }
            ?.get("pin")?.asString
    }

    /**
     * Synchronized because the handler can run on any thread, such as the SitesSaved timer thread
     * in j01.
     */
    private val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    /**
     * JUnit builds a new instance per test, so this keeps the handler in place before catchCrashes
     * replaces it.
     */
    private val crashHandler = Thread.getDefaultUncaughtExceptionHandler()

    /** An exception no thread catches would end the app on a phone. */
    @Before fun catchCrashes() = Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }

    @org.junit.After fun restoreCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(crashHandler)

    @Test fun j01LogInWithPhoneAfterPickingTheCountry() {
        val login = loginScreen()
        login.tap(R.id.login_method)
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.phone_layout).visibility)
        login.tap(R.id.country_code_layout)
        val picker = session.start(next(login)) as CountryCodeActivity
        picker.findViewById<SearchView>(R.id.country_code_search_view).setQuery("United States", false)
        val list = picker.findViewById<RecyclerView>(R.id.country_code_recycler_view)
        // A RecyclerView binds no view holders until it has been measured and laid out, so without
        // this the lookup below stays null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // After the search for "United States" the first row is that country; clicking it saves
        // "us" to the preferences.
        session.await { list.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.country_code_cell_layout).performClick()
        assertEquals("us", session.prefs.countryAbbreviation)
        // The picker was started for a result; delivering a cancel closes that round trip, and the
        // country is already checked in the preferences above.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        biometrics(true)
        login.type(R.id.phone_edit_text, "555-0101")
        login.type(R.id.password_edit_text, "1234")
        login.tap(R.id.login_button)
        assertEquals(login.getString(R.string.use_fingerprint_in_future), dialogMessage())
        // Declining still sets didAskBiometrics, so the question is asked once whatever the
        // answer.
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(session.prefs.didAskBiometrics)
        val mainIntent = next(login)
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
        assertEquals("user-tenant", session.prefs.userUUID)
        assertTrue(session.prefs.loggedIn)
        assertEquals("1234", session.prefs.getPassword())

        // the main screen shows each of its five tabs by its label
        val bar = session.start(mainIntent).findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)
        // isShown needs the view and every ancestor visible, so a label that is present but hidden
        // is not collected.
        fun shownTexts(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { shownTexts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())
        val tabs = (0 until bar.menu.size()).map { bar.menu.getItem(it) }
        assertEquals(5, tabs.size)
        // The tab title is the assertion message, so a failure names the tab whose label is not
        // shown.
        tabs.forEach { tab -> assertTrue(tab.title.toString(), tab.title.toString() in shownTexts(bar.findViewById(tab.itemId))) }

        // 2 s after the login the saved sites are announced and the site's geofence is set up, on the timer's thread, which must not end the app
        session.await(5_000) { shadowOf(session.app).broadcastIntents.any { it.action == "SitesSavedIntentFilter" }.takeIf { it } }
        // Waits until no SitesSaved thread is running or blocked; only then can an exception it
        // threw be in the crash list.
        session.await { Thread.getAllStackTraces().keys.none { it.name == "SitesSaved" && it.state in listOf(Thread.State.RUNNABLE, Thread.State.BLOCKED) }.takeIf { it } }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test fun j01WrongPasswordIsRefused() {
        val login = loginScreen()
        login.type(R.id.email_edit_text, "tenant@example.com")
        login.type(R.id.password_edit_text, "9876")
        login.tap(R.id.login_button)
        assertEquals(login.getString(R.string.error_credentials), dialogMessage())
        assertNull(shadowOf(login).nextStartedActivity)
        // A refused login leaves the company at the flavor's default.
        assertEquals(FlavorDefines.defaultCompanyUUID, session.prefs.companyUUID)
    }

    @Test fun j01SeveralCompaniesPickOneAndRetry() {
        val login = loginScreen()
        login.type(R.id.email_edit_text, "multi@example.com")
        login.type(R.id.password_edit_text, "4444")
        login.tap(R.id.login_button)
        // The company picker shows as a dialog fragment tagged "dialog"; await retries until it is
        // attached.
        val picker = session.await { login.supportFragmentManager.findFragmentByTag("dialog") as? SelectCompanyDialogFragment }
        val list = picker.requireView().findViewById<ListView>(R.id.list_view)
        val bayview = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Bayview Storage" }
        // The click goes by adapter position with no row view, so the list needs no layout.
        list.performItemClick(null, bayview, bayview.toLong())
        assertEquals(MainActivity::class.java.name, next(login).component!!.className)
        assertEquals("company-bayview", session.prefs.companyUUID)
        // Both the company and the user account are the ones for the picked company.
        assertEquals("user-multi-bayview", session.prefs.userUUID)
    }

    @Test fun j02LogInWithAOneTimePin() {
        val login = loginScreen()
        login.type(R.id.email_edit_text, "tenant@example.com")
        login.tap(R.id.pin_login)
        val pinScreen = session.start(next(login)) as FirstTimePin
        val pin = sentTo("tenant@example.com", "Your new PIN")

        // Any PIN other than the sent one: if the server sent "1111" this enters "2222", otherwise
        // "1111".
        pinScreen.findViewById<PinView>(R.id.pin_view).setText(if (pin == "1111") "2222" else "1111")
        pinScreen.tap(R.id.done_button)
        assertEquals(pinScreen.getString(R.string.error_credentials), dialogMessage())

        pinScreen.tap(R.id.resend_code)
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()    // by SMS
        assertEquals(pinScreen.getString(R.string.pin_code_sent_successfully), dialogMessage())
        val newPin = sentTo("tenant@example.com", "Your new PIN")

        // The SMS arrives: play services' SMS retriever asks for consent, and the PIN is read from it
        shadowOf(session.app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        session.app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")))
        // The SMS retriever broadcast makes the PIN screen ask for consent with a request for a
        // result.
        val consent = session.await { shadowOf(pinScreen).nextStartedActivityForResult }
        assertEquals(FirstTimePin.SMS_CONSENT_REQUEST, consent.requestCode)
        // The same start is also queued as a plain started activity; taking it here lets
        // next(pinScreen) below return the main screen.
        shadowOf(pinScreen).nextStartedActivity   // the consent screen, seen
        shadowOf(pinScreen).receiveResult(consent.intent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your new PIN is $newPin"))
        assertEquals(newPin, pinScreen.findViewById<PinView>(R.id.pin_view).text.toString())
        pinScreen.tap(R.id.done_button)
        assertEquals(MainActivity::class.java.name, next(pinScreen).component!!.className)
        assertTrue(session.prefs.loggedIn)
        // A PIN login makes the PIN the account's password on the server.
        assertEquals(newPin, session.server.find("users", "uuid", "user-tenant")!!.get("password").asString)
    }

    @Test fun j03TwoStepCode() {
        val login = loginScreen()
        login.type(R.id.email_edit_text, "installer@example.com")
        login.type(R.id.password_edit_text, "9999")
        login.tap(R.id.login_button)
        val twoStep = session.start(next(login)) as TwoStepAuthActivity
        // Until the code is accepted the user is not logged in.
        assertTrue(!session.prefs.loggedIn)
        val code = sentTo("installer@example.com", "Your sign-in code")
        // The installer permissions are loaded before the code is entered.
        session.await { PermissionHelper(session.app).has(PermissionHelper.Permission.InstallerAccount).takeIf { it } }

        twoStep.findViewById<PinView>(R.id.pin_view).setText(if (code == "1111") "2222" else "1111")
        twoStep.tap(R.id.done_button)
        assertEquals(twoStep.getString(R.string.pin_code_incorrect), dialogMessage())

        twoStep.findViewById<PinView>(R.id.pin_view).setText(code)
        twoStep.tap(R.id.done_button)
        // An installer goes on to choose a site rather than to the main screen.
        assertEquals(InstallerSiteSelectionActivity::class.java.name, next(twoStep).component!!.className)
        assertTrue(session.prefs.loggedIn)
        assertTrue(session.prefs.getRegisteredUsers().contains("user-installer"))
    }

    @Test fun j04ResetPassword() {
        val login = loginScreen()
        login.type(R.id.email_edit_text, "nobody@example.com")
        login.tap(R.id.forgot_password)
        val reset = session.start(next(login)) as ResetPasswordActivity
        assertEquals("nobody@example.com", reset.findViewById<EditText>(R.id.email_edit_text).text.toString())
        reset.tap(R.id.next_btn)
        // The message for an unknown email is not checked; the test waits only for a dialog to
        // show.
        dialogMessage()
        // As with a wrong password, the company stays at the default.
        assertEquals(FlavorDefines.defaultCompanyUUID, session.prefs.companyUUID)

        reset.type(R.id.email_edit_text, "friend@example.com")
        reset.tap(R.id.next_btn)
        assertEquals(reset.getString(R.string.check_email_password_reset), dialogMessage())
        val pin = sentTo("friend@example.com", "Your new PIN")
        // The reset PIN mailed out is stored as the account's new password.
        assertEquals(pin, session.server.find("users", "uuid", "user-friend")!!.get("password").asString)
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog closes the reset screen.
        session.await { reset.isFinishing.takeIf { it } }
    }

    @Test fun j05ConfirmANewAccountOnACanadianSite() {
        // A site in Canada makes the confirm screen show the consent checkboxes checked below.
        session.server.find("sites", "uuid", "site-harbor")!!.addProperty("country", "CA")
        val login = loginScreen()
        login.type(R.id.email_edit_text, "newbie@example.com")
        login.type(R.id.password_edit_text, "3333")
        login.tap(R.id.login_button)
        val confirm = session.start(next(login)) as ConfirmAccountActivity
        assertEquals("newbie@example.com", confirm.findViewById<EditText>(R.id.email_edit_text).text.toString())
        assertEquals(View.VISIBLE, confirm.findViewById<View>(R.id.consent_view).visibility)

        confirm.type(R.id.new_password_et, "Storage2024")
        confirm.type(R.id.confirm_password_et, "Storage2025")
        // The mismatch label updates as the fields are typed, before save is tapped.
        assertEquals(confirm.getString(R.string.passwords_do_not_match), confirm.findViewById<TextView>(R.id.invalid_label).text.toString())
        confirm.tap(R.id.save_btn)
        // Save is still refused while the passwords differ.
        assertEquals(confirm.getString(R.string.password_match_required), dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()

        confirm.type(R.id.confirm_password_et, "Storage2024")
        assertEquals(View.GONE, confirm.findViewById<View>(R.id.invalid_label).visibility)
        confirm.tap(R.id.save_btn)
        // With matching passwords, save now asks for the consent boxes.
        assertEquals(confirm.getString(R.string.terms_required), dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()

        confirm.tap(R.id.update_consent_check)
        confirm.tap(R.id.email_consent_check)
        confirm.tap(R.id.save_btn)
        // Both boxes checked, the account is saved and the main screen opens.
        assertEquals(MainActivity::class.java.name, next(confirm).component!!.className)
        val user = session.server.find("users", "uuid", "user-newbie")!!
        assertEquals("active", user.get("state").asString)
        assertEquals("Storage2024", user.get("password").asString)
        assertTrue(session.prefs.checkUserAccountSetupProgress)
    }
}
