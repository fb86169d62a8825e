/*
 * Handles the PIN step of login. Submitting a complete PIN, by the button or the keyboard's done
 * action, sends it through `ApiClient.userGetPin`. If the response confirms the PIN, the user is
 * marked logged in and their UUID is added to the registered users. The screen then moves on to
 * installer site selection, the main screen or the first-time tutorial. Resend asks the server for
 * a new PIN through `userSetPin`. A progress HUD is shown around each request and dismissed from
 * the callback.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.chaos.view.PinView
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.hideKeyboard
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import org.json.JSONObject

class TwoStepAuthActivity : AppCompatActivity() {

    private lateinit var pinView: PinView
    private lateinit var doneButton: Button

    private lateinit var resendCode: TextView

    /**
     * Holds the most recently shown HUD so `hideLoading` can dismiss it; each `showLoading` call
     * replaces the reference.
     */
    var dialog: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_step_auth)
        setViews()
        setListeners()
    }

    private fun setViews() {
        pinView = findViewById(R.id.pin_view)
        doneButton = findViewById(R.id.done_button)
        resendCode = findViewById(R.id.resend_code)
    }

    private fun setListeners() {
        pinView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doneTapped()
            }

            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after `doneTapped`.
            false
        }

        doneButton.setOnClickListener {
            doneTapped()
        }

        resendCode.setOnClickListener {
            resendCodeTapped()
        }
    }

    private fun doneTapped() {
        hideKeyboard()
        val pin = pinView.text.toString()

        // Submits only when every box is filled. For example, a 4-item PinView holding "123" does
        // nothing and shows no message.
        if (pin.length == pinView.itemCount) {
            showLoading()

            val apiClient = ApiClient(this)

            apiClient.userGetPin(pin) { error, result ->
                hideLoading()

                if (error != null) {
                    errorDialog(error)
                } else {
                    // Expects `data.confirmPin` in the response; `JSONObject` throws if the key or
                    // the `data` object is missing.
                    val json = JSONObject(result)

                    if (json.getJSONObject("data").getBoolean("confirmPin")) {
                        SharedPreferencesHelper(this).setLoggedIn(true)

                        // Reads the stored registered users, adds the current user's UUID and
                        // writes the collection back.
                        val registeredUsers = SharedPreferencesHelper(this).getRegisteredUsers()
                        registeredUsers.add(SharedPreferencesHelper(this).getUserUUID())
                        SharedPreferencesHelper(this).setRegisteredUsers(registeredUsers)

                        navigateToNext(true)
                        // `switchToMainActivity` and `switchToWelcomeActivity` already finish this
                        // activity, but `showInstallerSiteSelection` does not, so this call closes
                        // the PIN screen on that path too.
                        finish()

                    } else {
                        // A wrong PIN keeps this screen open so the user can try again.
                        this.basicDialog(getString(R.string.error), getString(R.string.pin_code_incorrect))
                    }
                }
            }
        }
    }

    private fun showLoading() {
        runOnUiThread {
            dialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(.5f)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show()
        }
    }

    private fun hideLoading() {
        runOnUiThread {
            dialog?.dismiss()
        }
    }

    private fun resendCodeTapped() {
        showLoading()

        val apiClient = ApiClient(this)

        // Unlike submit, resend needs no PIN input and runs on every tap.
        apiClient.userSetPin { error ->
            hideLoading()

            if (error != null) {
                errorDialog(error)
            } else {
                this.basicDialog(getString(R.string.success), getString(R.string.pin_code_resent))
            }
        }
    }

    private fun navigateToNext(shouldLoad: Boolean) {
        // Installer site selection takes priority, so the tutorial flag is neither checked nor set
        // on that path.
        if (PermissionHelper(this).shouldShowInstallerSiteSelection()) {
            showInstallerSiteSelection()
        } else {
            if (SharedPreferencesHelper(this).getSeenTutorial()) {
                switchToMainActivity(shouldLoad)
            } else {
                // The flag is set before the tutorial opens, so later logins go straight to the
                // main screen.
                SharedPreferencesHelper(this).setSeenTutorial(true)
                switchToWelcomeActivity()
            }
        }
    }

    private fun switchToWelcomeActivity() {
        val intent = Intent(this, WelcomeIntroActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun showInstallerSiteSelection() {
        val intent = Intent(this, InstallerSiteSelectionActivity::class.java)
        startActivity(intent)
    }

    private fun switchToMainActivity(shouldLoad: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        // `doneTapped` always passes true here.
        intent.putExtra("shouldLoad", shouldLoad)
        startActivity(intent)
        finish()
    }
}
