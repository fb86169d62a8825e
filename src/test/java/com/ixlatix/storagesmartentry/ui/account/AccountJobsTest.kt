/*
 * Drives the account screens: editing the name fields, turning on biometric login, changing the
 * password, and removing the account. For a tenant, removal becomes a move-out followed by
 * checkout; for a manager, it becomes a call to the site. Helpers lay RecyclerViews out at a fixed
 * size so their rows exist, find rows by title, and read the latest dialog whether it is an
 * AppCompat or a framework AlertDialog. Biometrics are off until a test turns them on, and
 * activity results are passed between screens by hand with receiveResult.
 */
package com.ixlatix.storagesmartentry.ui.account

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.ui.more.AdvancedAccountSettingsActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

/** J09 my account (name, biometric login, password) and J10 remove my account / move out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @get:Rule val session = TestSession()

    @Before fun setUp() {
        biometrics(false)   // no offer at login
    }

    /** Whether the device offers biometrics (Robolectric's does by default). */
    private fun biometrics(available: Boolean) = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
        session.app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(available)

    /**
     * This polls until the latest dialog is showing and has a message view with text.
     */
    private fun dialogMessage(): String = session.await {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * There is no waiting here, so the dialog must already be showing. Each test calls this after
     * dialogMessage has waited for it.
     */
    private fun dialogButton(which: Int): Button {
        val dialog = ShadowDialog.getLatestDialog()
        return (dialog as? androidx.appcompat.app.AlertDialog)?.getButton(which) ?: (dialog as android.app.AlertDialog).getButton(which)
    }

    /** The list laid out, and the row whose title is [title]. */
    private fun RecyclerView.row(title: String): View = session.await {
        // Measuring at exactly 1080 by 4000 and then laying out makes the RecyclerView bind its
        // rows. Only rows that fit in that height become children that the search can find.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        (0 until childCount).map { getChildAt(it) }.firstOrNull { row ->
            row.findViewById<TextView>(R.id.text_view)?.text?.toString() == title
        }
    }

    /** More -> Account, as MainActivity opens it (request 120). */
    private fun account(main: Activity): AccountActivity {
        // startActivityForResult only records the intent under Robolectric, so it is taken back
        // out and started through session.start.
        main.startActivityForResult(Intent(main, AccountActivity::class.java), 120)
        return session.start(shadowOf(main).nextStartedActivityForResult.intent) as AccountActivity
    }

    @Test fun j09EditNameBiometricLoginAndPassword() {
        val main = session.login("tenant@example.com", "1234")
        // Biometrics are turned on only after login, so the login flow made no biometric offer.
        biometrics(true)
        val account = account(main)
        val list = account.findViewById<RecyclerView>(R.id.recycler_view)

        val firstName = list.row(account.getString(R.string.first_name))
        // The first click on the edit button opens the field and the second one, after setText,
        // saves it.
        firstName.findViewById<View>(R.id.edit_button).performClick()
        firstName.findViewById<EditText>(R.id.edit_text).setText("Theresa")
        firstName.findViewById<View>(R.id.edit_button).performClick()
        // This waits until the server's user record shows the new first name.
        session.await { session.server.find("users", "uuid", "user-tenant")!!.get("firstName").asString.takeIf { it == "Theresa" } }
        val lastName = list.row(account.getString(R.string.last_name))
        lastName.findViewById<View>(R.id.edit_button).performClick()
        lastName.findViewById<EditText>(R.id.edit_text).setText("Quinn")
        lastName.findViewById<View>(R.id.edit_button).performClick()
        val me = session.await { session.server.find("users", "uuid", "user-tenant")!!.takeIf { it.get("lastName").asString == "Quinn" } }
        // Saving the last name must not overwrite the first name saved before it.
        assertEquals("the first name saved before stays", "Theresa", me.get("firstName").asString)

        list.row(account.getString(R.string.enable_biometric_login)).findViewById<SwitchCompat>(R.id.cell_switch).apply {
            isPressed = true    // the cell reports a change the user makes, not one set in code
            performClick()
        }
        // This waits for the prompt the switch raises, then completes it successfully. The stored
        // password flag must then turn true.
        session.await { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        session.await { session.prefs.hasStoredPassword.takeIf { it } }

        list.row(account.getString(R.string.change_password)).performClick()
        val change = session.start(shadowOf(account).nextStartedActivity) as ChangePasswordActivity
        change.findViewById<EditText>(R.id.new_password_et).setText("short1")
        change.findViewById<EditText>(R.id.confirm_password_et).setText("short1")
        change.findViewById<View>(R.id.save_btn).performClick()
        // "short1" is entered in both fields, and the screen refuses it with the password_invalid
        // dialog.
        assertEquals(change.getString(R.string.password_invalid), dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()

        change.findViewById<EditText>(R.id.new_password_et).setText("Harbor2024")
        change.findViewById<EditText>(R.id.confirm_password_et).setText("Harbor2024")
        change.findViewById<View>(R.id.save_btn).performClick()
        assertEquals(change.getString(R.string.password_changed), dialogMessage())
        // An accepted password is saved on the server and in prefs.
        assertEquals("Harbor2024", session.server.find("users", "uuid", "user-tenant")!!.get("password").asString)
        assertEquals("Harbor2024", session.prefs.getPassword())
    }

    @Test fun j10TenantMovesOut() {
        val main = session.login("tenant@example.com", "1234")
        val account = account(main)
        list@ run {
            val advancedRow = account.findViewById<RecyclerView>(R.id.recycler_view).row(account.getString(R.string.advanced_settings))
            advancedRow.performClick()
        }
        // The recorded request is kept so its intent can be used later to route the result back to
        // AccountActivity.
        val advancedIntent = shadowOf(account).nextStartedActivityForResult
        val advanced = session.start(advancedIntent.intent) as AdvancedAccountSettingsActivity
        advanced.findViewById<RecyclerView>(R.id.recycler_view).row(advanced.getString(R.string.remove_user_account)).performClick()
        // A tenant sees the move-out wording. The manager test below gets
        // remove_user_account_confirm instead.
        assertEquals(advanced.getString(R.string.move_out_confirm), dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        session.await { advanced.isFinishing.takeIf { it } }
        val result = shadowOf(advanced).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(advanced).resultCode)
        // The result names the tenant's unit, which the rest of the flow opens.
        assertEquals("unit-a101", result.getStringExtra("unitUUID"))

        // Passing the result on makes AccountActivity finish with the same unitUUID.
        shadowOf(account).receiveResult(advancedIntent.intent, Activity.RESULT_OK, result)
        assertTrue(account.isFinishing)
        assertEquals("unit-a101", shadowOf(account).resultIntent.getStringExtra("unitUUID"))

        // the main screen opens the unit, whose Checkout row checks the tenant out
        shadowOf(main).receiveResult(Intent(main, AccountActivity::class.java), Activity.RESULT_OK, shadowOf(account).resultIntent)
        val detail = session.start(session.await { shadowOf(main).nextStartedActivity })
        // UnitsJobsTest.rowOf finds the Checkout row. Its delete view starts the checkout, and the
        // next step confirms it.
        UnitsJobsTest.rowOf(session, detail, detail.getString(R.string.checkout)).findViewById<View>(R.id.delete).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(detail.getString(R.string.checkout_success_message), dialogMessage())
        // The server's unit record moves to the "checkout" rental state.
        assertEquals("checkout", session.server.find("units", "uuid", "unit-a101")!!.get("rentalState").asString)
    }

    @Test fun j10ManagerIsAskedToCallTheSite() {
        // CALL_PHONE is granted first, so the screen can start ACTION_CALL directly.
        shadowOf(session.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val main = session.login("manager@example.com", "5678")
        val advanced = session.start(Intent(main, AdvancedAccountSettingsActivity::class.java))
        advanced.findViewById<RecyclerView>(R.id.recycler_view).row(advanced.getString(R.string.remove_user_account)).performClick()
        assertEquals(advanced.getString(R.string.remove_user_account_confirm), dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the first dialog opens a second one asking the manager to contact the site.
        // Confirming that starts the call.
        assertEquals(advanced.getString(R.string.contact_site_remove_user_account), dialogMessage())
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val call = session.await { shadowOf(advanced).nextStartedActivity }
        assertEquals(Intent.ACTION_CALL, call.action)
        assertTrue(call.data.toString().startsWith("tel:"))
    }
}
