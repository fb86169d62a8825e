/*
 * Finishes account setup: shows the user's details from the launching intent, checks a new
 * password live as it is typed, and sends the names and password to the server when the user
 * saves. The path runs onCreate, then PasswordTextWatcher to checkEnableSave on each edit, then
 * clickSave to ApiClient.updateUser. On success it goes to savePasswordAlert, which may run
 * authenticate. Every branch ends in navigateToNext. The loading HUD and the save button's enabled
 * state are shared between showLoading and hideLoading, which both post to the UI thread so the
 * API callback can call them from any thread.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.Editable
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.containsLetter
import com.ixlatix.storagesmartentry.extensions.containsNumber
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.PasswordStrength
import com.ixlatix.storagesmartentry.models.checkStrength
import com.ixlatix.storagesmartentry.models.color
import com.ixlatix.storagesmartentry.models.displayValue
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.login.InstallerSiteSelectionActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity

import java.util.Locale
import java.util.concurrent.Executor

class ConfirmAccountActivity : AppCompatActivity() {
    private lateinit var passwordStrengthTextView: TextView
    private lateinit var invalidLabel: TextView
    /**
     * Progress HUD created in showLoading and dismissed in hideLoading; it stays null until the
     * first save attempt.
     */
    var dialog: KProgressHUD? = null
    /**
     * onCreate overwrites this from the "canada" extra, which defaults to false, so the initial
     * true only matters before onCreate runs.
     */
    private var isCanada = true
    private lateinit var consentView: LinearLayout
    private lateinit var updateCheck: CheckBox
    private lateinit var emailCheck: CheckBox

    /**
     * One instance is attached to both password fields, so an edit to either one re-runs every
     * check against the current text of both.
     */
    private inner class PasswordTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) { checkEnableSave() }
    }

    private lateinit var firstNameText: EditText
    /**
     * These hold the intent extras; clickSave reads the edit texts instead, so edits made on
     * screen are what get sent.
     */
    var firstName = ""
    private lateinit var lastNameText: EditText
    var lastName = ""
    private lateinit var phoneText: EditText
    var phone = ""
    private lateinit var emailText: EditText
    var email = ""
    private lateinit var passwordText: TextInputEditText
    private lateinit var confirmPasswordText: EditText
    private lateinit var saveButton: Button
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var executor: Executor
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_confirm_account)
        
        firstName = intent.getStringExtra("firstName").toString()
        lastName = intent.getStringExtra("lastName").toString()
        phone = intent.getStringExtra("phone").toString()
        email = intent.getStringExtra("email").toString()
        isCanada = intent.getBooleanExtra("canada", false)

        firstNameText = findViewById(R.id.first_name_edit_text)
        lastNameText = findViewById(R.id.last_name_edit_text)
        phoneText = findViewById(R.id.phone_edit_text)
        emailText = findViewById(R.id.email_edit_text)
        passwordText = findViewById(R.id.new_password_et)
        confirmPasswordText = findViewById(R.id.confirm_password_et)
        saveButton = findViewById(R.id.save_btn)
        saveButton.setOnClickListener { clickSave() }
        consentView = findViewById(R.id.consent_view)
        updateCheck = findViewById(R.id.update_consent_check)
        emailCheck = findViewById(R.id.email_consent_check)
        passwordStrengthTextView = findViewById(R.id.password_strength_tv)
        invalidLabel = findViewById(R.id.invalid_label)

        val passwordWatcher = PasswordTextWatcher()

        // Both fields need the watcher, because a match can be made or broken by editing either
        // one.
        passwordText.addTextChangedListener(passwordWatcher)
        confirmPasswordText.addTextChangedListener(passwordWatcher)

        // In Canada the consent boxes are shown unchecked and the user must tick both. Elsewhere
        // they are hidden but pre-checked, so the consent check in clickSave passes without input.
        if(isCanada) {
            consentView.visibility = View.VISIBLE
            updateCheck.isChecked = false
            emailCheck.isChecked = false
        } else {
            consentView.visibility = View.GONE
            updateCheck.isChecked = true
            emailCheck.isChecked = true
        }

        firstNameText.setText(firstName)
        // A name supplied by the intent is locked; an empty one stays editable so the user can
        // fill it in.
        if(firstName != "") {
            firstNameText.isEnabled = false
        }
        lastNameText.setText(lastName)
        if(lastName != "") {
            lastNameText.isEnabled = false
        }
        phoneText.setText(phone)
        emailText.setText(email)
        // Email is always locked, whatever the intent supplied.
        emailText.isEnabled = false

        setPasswordStrength(PasswordStrength.None)
        // Starts with the disabled look, since both password fields are empty and fail the checks.
        setButtonEnabled(false)
    }

    /**
     * Only recolors the button's background tint and text; it never changes isEnabled, so a tap
     * still reaches clickSave, which runs its own checks.
     */
    private fun setButtonEnabled(enabled: Boolean) {
        if(enabled) {
            val background: Drawable = saveButton.background
            // SRC_ATOP tints the existing background drawable in the app's main color, keeping its
            // shape.
            background.setColorFilter(getMainColor(this), PorterDuff.Mode.SRC_ATOP)
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.whiteColor))
        } else {
            val background: Drawable = saveButton.background
            background.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.lighterGray
                ), PorterDuff.Mode.SRC_ATOP
            )
            saveButton.setTextColor(ContextCompat.getColor(this, R.color.darkGray))
        }
    }

    /**
     * Strength is refreshed on every edit, before any rule is checked. The rules then run in a
     * fixed order and only the first failure is shown. Example: "abc12" typed in both fields
     * matches, then fails the length rule, so password_invalid is shown and the button greys out.
     */
    private fun checkEnableSave() {
        val text = passwordText.text.toString()
        setPasswordStrength(com.ixlatix.storagesmartentry.models.checkStrength(text))
        if(!passwordsMatch()) {
            // Matching is checked first, so while the confirmation is still being typed only the
            // mismatch message appears.
            invalidLabel.text = getString(R.string.passwords_do_not_match)
            invalidLabel.visibility = View.VISIBLE
            setButtonEnabled(false)
        } else if(!passwordLongEnough()) {
            invalidLabel.visibility = View.VISIBLE
            invalidLabel.text = getString(R.string.password_invalid)
            setButtonEnabled(false)
        } else if(containsInvalidPhrase()) {
            invalidLabel.visibility = View.VISIBLE
            invalidLabel.text = getString(R.string.invalid_phrase)
            setButtonEnabled(false)
        } else if(!text.containsNumber()) {
            invalidLabel.visibility = View.VISIBLE
            invalidLabel.text = getString(R.string.password_no_number)
            setButtonEnabled(false)
        } else if(!text.containsLetter()) {
            invalidLabel.visibility = View.VISIBLE
            invalidLabel.text = getString(R.string.password_no_letter)
            setButtonEnabled(false)
        } else {
            invalidLabel.visibility = View.GONE
            setButtonEnabled(true)
        }
    }

    private fun passwordsMatch(): Boolean {
        return passwordText.text.toString() == confirmPasswordText.text.toString()
    }

    private fun passwordLongEnough(): Boolean {
        // More than 7 means at least 8 characters; a null text counts as length 0 and fails.
        return (passwordText.text?.length ?: 0) > 7
    }

    private fun containsInvalidPhrase(): Boolean {
        val text = passwordText.text.toString()
        // Case-insensitive substring test against the localized R.string.password text, so it
        // rejects any casing of that word anywhere in the password.
        return text.lowercase(Locale.getDefault()).contains(getString(R.string.password).lowercase(Locale.getDefault()))
    }

    private fun setPasswordStrength(strength: PasswordStrength) {
        // The label, ": ", and the strength's display name are joined into one span-able string.
        val str = SpannableString(getString(R.string.password_strength) + ": " + com.ixlatix.storagesmartentry.models.displayValue(strength, this))
        str.setSpan(
            ForegroundColorSpan(color(strength, this)),
            getString(R.string.password_strength).length + 2,
            str.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        passwordStrengthTextView.text = str
    }

    /**
     * Each check shows the first failing rule in a modal dialog and stops; only when all pass does
     * the request go out.
     */
    private fun clickSave() {
        if (firstNameText.text.toString() == "") {
            val errorMessage = getString(R.string.first_name_required)
            displayError(errorMessage)
        } else if (lastNameText.text.toString() == "") {
            val errorMessage = getString(R.string.last_name_required)
            displayError(errorMessage)
        } else if (passwordText.text.toString() == "") {
            val errorMessage = getString(R.string.password_required)
            displayError(errorMessage)
        } else if (passwordText.text.toString().length < 8) {
            val errorMessage = getString(R.string.password_invalid)
            displayError(errorMessage)
        } else if (confirmPasswordText.text.toString() == "") {
            val errorMessage = getString(R.string.confirm_password_required)
            displayError(errorMessage)
        } else if (passwordText.text.toString() != confirmPasswordText.text.toString()) {
            val errorMessage = getString(R.string.password_match_required)
            displayError(errorMessage)
        } else if (updateCheck.isChecked == false || emailCheck.isChecked == false) {
            val errorMessage = getString(R.string.terms_required)
            displayError(errorMessage)
        } else {
            showLoading()
            val apiClient = ApiClient(this)
            val firstName = firstNameText.text.toString()
            val lastName = lastNameText.text.toString()
            val password = passwordText.text.toString()
            // The callback hides the HUD first, then either shows the error or moves on to the
            // biometric offer; only a null error counts as success.
            apiClient.updateUser(firstName, lastName, password) { error ->
                hideLoading()
                error?.let {
                    errorDialog(it)
                    Log.e("ERROR", it.message)
                }
                if(error == null) {
                    savePasswordAlert()
                }
            }
        }
    }

    private fun showLoading() {
        runOnUiThread {
            // Disabling the button while the HUD is up blocks a second submission; hideLoading
            // re-enables it on both success and error.
            saveButton.isEnabled = false
            dialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary)).apply {
                    show()
                }
        }
    }

    private fun hideLoading() {
        runOnUiThread {
            saveButton.isEnabled = true
            dialog?.dismiss()
        }
    }

    private fun displayError(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)

        // The listener is empty; the builder's default dismissal closes the dialog.
        builder.setPositiveButton(R.string.ok) { _, _ ->
            // User clicked the OK button, do nothing
        }

        val dialog = builder.create()
        dialog.show()
    }

    private fun switchToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)

        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this screen;
        // finish also ends this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)

        finish()
    }

    private fun switchToWelcomeActivity() {
        val intent = Intent(this, WelcomeIntroActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)

        finish()
    }

    /**
     * Three destinations: installer site selection when PermissionHelper asks for it, otherwise
     * main if the tutorial was seen, otherwise the welcome intro.
     */
    private fun navigateToNext() {
        val permissionsHelper = PermissionHelper(this)
        if(permissionsHelper.shouldShowInstallerSiteSelection()) {
            showInstallerSiteSelection()
        } else {
            if(SharedPreferencesHelper(this).getSeenTutorial()) {
                switchToMainActivity()
            } else {
                // The flag is set before leaving, so the next pass through navigateToNext goes
                // straight to main.
                SharedPreferencesHelper(this)
                    .setSeenTutorial(true)
                switchToWelcomeActivity()
            }
        }
    }

    private fun showInstallerSiteSelection() {
        val intent = Intent(this, InstallerSiteSelectionActivity::class.java)
        // Unlike the other two destinations, this neither clears the task nor calls finish, so
        // this activity stays on the back stack.
        startActivity(intent)
    }

    private fun canAuthenticate(): Boolean {
        val biometricManager = BiometricManager.from(this)
        // Only BIOMETRIC_SUCCESS counts; any other status, such as no hardware or nothing
        // enrolled, returns false and skips the save-password offer.
        return when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS -> true
            else -> false
        }
    }

    private fun authenticate() {
        // The main executor delivers the callbacks on the UI thread, where they show dialogs and
        // start activities.
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this@ConfirmAccountActivity, executor, object :
            BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(
                errorCode: Int,
                errString: CharSequence
            ) {
                super.onAuthenticationError(errorCode, errString)
                // Errors, including the user pressing the prompt's cancel button, lead to a dialog
                // offering retry or skip, rather than leaving the user stuck.
                authenticationFailedDialog(errString.toString())
            }

            override fun onAuthenticationSucceeded(
                result: BiometricPrompt.AuthenticationResult
            ) {
                super.onAuthenticationSucceeded(result)
                Log.d("BIOMETRICS", "WRITE")
                // The password is stored only after a successful biometric check, then the flag is
                // set to mark that it is present.
                SharedPreferencesHelper(applicationContext)
                    .savePassword(passwordText.text.toString())
                SharedPreferencesHelper(applicationContext)
                    .setHasStoredPassword(true)
                navigateToNext()
            }
        })
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.log_in_for) + " " + getString(R.string.app_name))
            .setSubtitle(getString(R.string.confirm_using_biometrics))
            .setNegativeButtonText(getString(R.string.cancel))
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * The default message is used when no error text is passed; the error callback always passes
     * its own text.
     */
    private fun authenticationFailedDialog(message: String = getString(R.string.authentication_failed)) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.authentication_error)
        builder.setMessage(message)
        // Skip moves on without storing the password; Try again rebuilds and reopens the prompt.
        builder.setNegativeButton(R.string.skip) { _, _ ->
            navigateToNext()
        }
        builder.setPositiveButton(R.string.try_again) { _, _ ->
            authenticate()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Runs only after a successful updateUser. Without usable biometrics it navigates at once;
     * otherwise it asks whether to save the password.
     */
    private fun savePasswordAlert() {
        if(canAuthenticate()) {
            runOnUiThread {
                // The flag is set as soon as the question is shown, regardless of the answer
                // given.
                SharedPreferencesHelper(this).setDidAskBiometrics(true)
                val builder = AlertDialog.Builder(this)
                val dialog: AlertDialog = builder.create()
                dialog.setTitle(getString(R.string.save_password))
                dialog.setMessage(getString(R.string.use_fingerprint_in_future))
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                    { _, _ ->
                        authenticate()
                    })
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                    { _, _ ->
                        SharedPreferencesHelper(this)
                            .setHasStoredPassword(false)
                        navigateToNext()
                    })
                dialog.show()
            }
        } else {
            navigateToNext()
        }
    }
}
