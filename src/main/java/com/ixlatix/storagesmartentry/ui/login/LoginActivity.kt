/*
 * All state goes through SharedPreferencesHelper: the login method decides which field is visible
 * and which identifier is sent, the picked country supplies the dial code and flag, and a
 * successful login writes the session fields before any navigation. loginTapped sends the request,
 * and loginCompletionHandler sorts the errors or stores the credentials. handleLogin then parses
 * the response and takes one branch: account update, two-step code, biometric offer or
 * navigateToNext. The company picker reports back through companySelected, which stores the choice
 * and calls loginTapped again, so the retry reads the same fields.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.hideKeyboard
import com.ixlatix.storagesmartentry.extensions.sanitizedPhone
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.LoginHelper
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.Company
import com.ixlatix.storagesmartentry.models.CountryCode
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.users.ConfirmAccountActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import com.ixlatix.storagesmartentry.viewmodels.CountryCodeViewModel
import org.json.JSONObject

/**
 * The credential screen: e-mail or phone (by the saved login method, the dial code picked in
 * CountryCodeActivity) and password. The answer is handled as FirstTimePin handles its own: the
 * errors by code (several companies: pick one and retry), the session stored, the data and skin
 * fetched; then the biometric offer and on to Confirm account, two-step, installer site choice,
 * the intro or the main screen. "Forgot password" opens ResetPasswordActivity, "Log in with a PIN"
 * sends a PIN and opens FirstTimePin.
 */
class LoginActivity : AppCompatActivity(), CompanySelectedListener {

    companion object {
        val TAG: String = LoginActivity::class.java.simpleName
        /**
         * This is the request code for CountryCodeActivity.
         */
        private const val COUNTRY_CODE_RESULT = 100
    }

    private lateinit var emailLayout: View
    private lateinit var phoneLayout: View
    private lateinit var emailEditText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginMethodText: TextView
    private lateinit var loginButton: Button
    private lateinit var countryCodeLayout: View
    private lateinit var flagImage: ImageView

    /**
     * The password is kept here so that a later biometric success can save it again.
     */
    private var mPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        emailLayout = findViewById(R.id.email_layout)
        phoneLayout = findViewById(R.id.phone_layout)
        emailEditText = findViewById(R.id.email_edit_text)
        phoneEditText = findViewById(R.id.phone_edit_text)
        passwordEditText = findViewById(R.id.password_edit_text)
        loginMethodText = findViewById(R.id.login_method)
        loginButton = findViewById(R.id.login_button)
        countryCodeLayout = findViewById(R.id.country_code_layout)
        flagImage = findViewById(R.id.flag_image)

        loginMethodText.setOnClickListener { changeLoginMethod() }
        loginButton.setOnClickListener { loginTapped() }
        countryCodeLayout.setOnClickListener {
            startActivityForResult(Intent(this, CountryCodeActivity::class.java), COUNTRY_CODE_RESULT)
        }
        findViewById<View>(R.id.forgot_password).setOnClickListener { forgotPasswordTapped() }
        findViewById<View>(R.id.pin_login).setOnClickListener { pinLoginTapped() }
        // Both views are drawn from the stored preferences, so the screen opens with the last
        // login method and country.
        setUpLoginView()
        setUpCountryCodeView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker stores its choice in the preferences.
        if (requestCode == COUNTRY_CODE_RESULT) {
            // The flag is redrawn whatever the result code, so a cancelled pick just shows the
            // same flag.
            setUpCountryCodeView()
        }
    }

    private fun setUpCountryCodeView() {
        val sharedPrefs = SharedPreferencesHelper(this)
        // Only the stored abbreviation and dial code matter here; the first argument is left
        // empty.
        val countryCode = CountryCode("", sharedPrefs.countryAbbreviation, sharedPrefs.countryDialCode)
        flagImage.setImageDrawable(CountryCodeViewModel(countryCode, this).flagImage)
    }

    /**
     * The reset and PIN paths use this, while loginTapped reads the fields itself. The result may
     * be empty.
     */
    private fun enteredUsername(): String = when (SharedPreferencesHelper(this).loginMethod) {
        LoginMethod.Email -> emailEditText.text.toString().trim()
        LoginMethod.Phone -> phoneEditText.text.toString().sanitizedPhone()
    }

    private fun forgotPasswordTapped() {
        val intent = Intent(this, ResetPasswordActivity::class.java)
        // The reset screen gets whatever is typed, even an empty value.
        intent.putExtra("username", enteredUsername())
        startActivity(intent)
    }

    /**
     * A PIN is sent to the account (as ResetPasswordActivity does), then FirstTimePin takes it as
     * the password.
     */
    private fun pinLoginTapped() {
        hideKeyboard()
        val sharedPrefs = SharedPreferencesHelper(this)
        val username = enteredUsername()
        // An empty username stops here, and no request is sent.
        if (username.isEmpty()) {
            basicDialog(null, getString(R.string.error_credentials))
            return
        }
        val isEmail = sharedPrefs.loginMethod == LoginMethod.Email
        val email = if (isEmail) username else ""
        val phone = if (isEmail) "" else username
        // The identifier not in use is sent empty, and the dial code goes only with a phone
        // number.
        ApiClient(this).resetPassword(email, phone, if (isEmail) "" else sharedPrefs.countryDialCode) { error, _ ->
            runOnUiThread {
                if (error != null) {
                    errorDialog(error)
                } else {
                    val intent = Intent(this, FirstTimePin::class.java)
                    intent.putExtra("email", email)
                    intent.putExtra("phone", phone)
                    intent.putExtra("autoConfirm", false)
                    startActivity(intent)
                }
            }
        }
    }

    private fun setUpLoginView() {
        when (SharedPreferencesHelper(this).loginMethod) {
            LoginMethod.Email -> {
                phoneLayout.visibility = View.GONE
                emailLayout.visibility = View.VISIBLE
                loginMethodText.text = getString(R.string.use_mobile_number)
            }
            LoginMethod.Phone -> {
                phoneLayout.visibility = View.VISIBLE
                emailLayout.visibility = View.GONE
                loginMethodText.text = getString(R.string.use_email)
            }
        }
    }

    /**
     * The stored method is flipped and the view redrawn; text typed in the field being hidden
     * stays in it.
     */
    private fun changeLoginMethod() {
        val sharedPreferences = SharedPreferencesHelper(this)
        when (sharedPreferences.loginMethod) {
            LoginMethod.Email -> sharedPreferences.loginMethod = LoginMethod.Phone
            LoginMethod.Phone -> sharedPreferences.loginMethod = LoginMethod.Email
        }
        setUpLoginView()
    }

    private fun loginTapped() {
        hideKeyboard()
        val sharedPrefs = SharedPreferencesHelper(this)
        // The password is not trimmed, unlike the e-mail.
        val password = passwordEditText.text.toString()
        // Only one identifier is sent, as in FirstTimePin.startLogin.
        var email = ""
        var phone = ""
        var countryDialCode = ""
        when (sharedPrefs.loginMethod) {
            LoginMethod.Email -> email = emailEditText.text.toString().trim()
            LoginMethod.Phone -> {
                phone = phoneEditText.text.toString().sanitizedPhone()
                countryDialCode = sharedPrefs.countryDialCode
            }
        }
        // For example, the phone method with a blank number leaves both identifiers empty and
        // shows the credentials error without sending a request.
        if ((email.isEmpty() && phone.isEmpty()) || password.isEmpty()) {
            basicDialog(null, getString(R.string.error_credentials))
            return
        }
        // The button is disabled while the request is out, so a second tap cannot send it twice.
        // It is re-enabled before the answer is handled.
        loginButton.isEnabled = false
        ApiClient(this).login(email, phone, countryDialCode, password) { error, jsonString ->
            runOnUiThread {
                loginButton.isEnabled = true
                // The username stored on success is the phone number when no e-mail was sent.
                loginCompletionHandler(error, jsonString, if (email.isEmpty()) phone else email, password)
            }
        }
    }

    private fun loginCompletionHandler(error: SEError?, jsonString: String, username: String, password: String) {
        // On an error nothing is stored, and the button has already been re-enabled.
        if (error != null) {
            Log.d(TAG, error.code.toString())
            // The error codes are: -1 no network, 100 app out of date, and 103 the account belongs
            // to several companies, which jsonString lists. Codes 49, 7 and 8 show the credentials
            // error and also set the stored company back to the flavor default.
            when (error.code) {
                -1 -> basicDialog(null, getString(R.string.no_network_message))
                100 -> basicDialog(null, getString(R.string.error_app_out_of_date))
                103 -> showCompanyPicker(jsonString)
                49, 7, 8 -> {
                    basicDialog(null, getString(R.string.error_credentials))
                    SharedPreferencesHelper(this).companyUUID = FlavorDefines.defaultCompanyUUID
                }
                else -> basicDialog(null, getString(R.string.error_credentials))
            }
            return
        }
        val sharedPrefs = SharedPreferencesHelper(this)
        // Asked before the username is stored: a new username resets the biometric flags.
        val askBiometrics = LoginHelper().shouldAskBiometrics(username, this)
        sharedPrefs.username = username
        // The password is saved on every successful login; the biometric answer only sets
        // hasStoredPassword.
        sharedPrefs.savePassword(password)
        mPassword = password
        handleLogin(jsonString, askBiometrics)
    }

    private fun handleLogin(jsonString: String, askBiometrics: Boolean) {
        val sharedPrefs = SharedPreferencesHelper(this)
        try {
            val jsonResponse = JSONObject(jsonString)
            val data = jsonResponse.getJSONObject("data")
            // A two-step account is logged in only once TwoStepAuthActivity has its code; a
            // device it was confirmed on (registeredUsers) is not asked again.
            val userUUID = data.getString("uuid")
            // A response without requireTwoStep keeps the stored value.
            val requireTwoStep = data.optBoolean("requireTwoStep", sharedPrefs.getRequireTwoStep())
            sharedPrefs.setRequireTwoStep(requireTwoStep)
            // For example, requireTwoStep true with the uuid already in registeredUsers gives
            // needsTwoStep false, so loggedIn is set to true at once.
            val needsTwoStep = requireTwoStep && !sharedPrefs.getRegisteredUsers().contains(userUUID)
            sharedPrefs.userUUID = userUUID
            // loggedIn stays false while the two-step code is still owed.
            sharedPrefs.loggedIn = !needsTwoStep
            sharedPrefs.siteUUID = data.getString("defaultSiteUUID")
            sharedPrefs.companyUUID = data.getString("companyUUID")
            // The token comes from the top level of the response, not from data.
            sharedPrefs.token = jsonResponse.getString("token")
            // Unlike requireTwoStep, notificationsOn must be present: getBoolean throws when it is
            // missing, which ends in the catch below.
            sharedPrefs.notificationsOn = data.getBoolean("notificationsOn")
            val state = data.getString("state")

            // The data and skin fetches are started without waiting for them.
            ApiClient(this).fetchAllData()
            ApiClient(this).fetchCompanySkin()
            DatabaseHelper(this).saveUser(SEUser.Deserializer().deserialize(data.toString()))
            // The geofence is set up in the save callback, after the sites are stored.
            DatabaseHelper(this).saveSites(SESite.Deserializer().deserializeArray(data.getString("sites"))) {
                SiteHelper.setupSiteGeofence(this)
            }

            // As in FirstTimePin: one Canadian site asks for the consent boxes.
            val siteArray = data.getJSONArray("sites")
            val isCanada = (0 until siteArray.length()).any { siteArray.getJSONObject(it).optString("country") == "CA" }

            // Branch order decides the outcome: an account that needs updating goes to
            // ConfirmAccountActivity even when two-step applies. The biometric offer comes only
            // when neither applies and canAuthenticate reports BIOMETRIC_SUCCESS, so a device with
            // no hardware or nothing enrolled gets no offer.
            if (state == "update_required") {
                sharedPrefs.checkUserAccountSetupProgress = true
                val intent = Intent(this, ConfirmAccountActivity::class.java)
                intent.putExtra("firstName", data.getString("firstName"))
                intent.putExtra("lastName", data.getString("lastName"))
                intent.putExtra("phone", data.getString("phone"))
                intent.putExtra("email", data.getString("email"))
                intent.putExtra("canada", isCanada)
                startActivity(intent)
                finish()
            } else if (needsTwoStep) {
                // The code is sent first; TwoStepAuthActivity can send it again.
                ApiClient(this).userSetPin { error ->
                    runOnUiThread {
                        // On an error the user stays on this screen with the error dialog, and
                        // nothing already stored is undone.
                        if (error != null) {
                            errorDialog(error)
                        } else {
                            startActivity(Intent(this, TwoStepAuthActivity::class.java))
                            finish()
                        }
                    }
                }
            } else if (askBiometrics && canAuthenticate()) {
                // Each of the alert's answers ends in navigateToNext.
                savePasswordAlert()
            } else {
                navigateToNext()
            }
        } catch (e: Exception) {
            // A missing key or malformed JSON ends up here. The exception is only logged, the
            // screen stays as it is, and any preferences written before the failure are kept.
            Log.e(TAG, "Exception", e)
        }
    }

    /** As FirstTimePin, TwoStepAuthActivity and ConfirmAccountActivity go on. */
    private fun navigateToNext() {
        val sharedPrefs = SharedPreferencesHelper(this)
        // Installer site selection comes first, then the intro once, then the main screen.
        if (PermissionHelper(this).shouldShowInstallerSiteSelection()) {
            startActivity(Intent(this, InstallerSiteSelectionActivity::class.java))
            finish()
        } else if (!sharedPrefs.seenTutorial) {
            // The flag is set before the intro starts, so the intro is shown only once.
            sharedPrefs.seenTutorial = true
            val intent = Intent(this, WelcomeIntroActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back does not lead back to the
            // login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("shouldLoad", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    //region Choose Company

    private fun showCompanyPicker(jsonString: String) {
        try {
            val data = JSONObject(jsonString).getJSONObject("data")
            // Either key may hold the company map. If neither is present, getJSONObject throws and
            // only a log entry follows.
            val companies = if (data.has("CompanyUUIDs")) data.getJSONObject("CompanyUUIDs") else data.getJSONObject("CompanyIds")
            val companyList = ArrayList<Company>()
            // Each entry becomes a Company built from its value and its key, the key being the
            // uuid. For example, {"abc": "North"} gives Company("North", "abc").
            companies.keys().forEach { uuid -> companyList.add(Company(companies.getString(uuid), uuid)) }
            val fragment = SelectCompanyDialogFragment()
            fragment.companies = companyList
            fragment.listener = this
            // This activity is the listener, so the pick arrives in companySelected.
            fragment.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
        }
    }

    override fun companySelected(company: Company) {
        // The chosen company is stored before the retry, so the second login carries it.
        SharedPreferencesHelper(this).companyUUID = company.uuid
        // The retry reads the same fields again, so the user does not have to retype anything.
        loginTapped()
    }

    //endregion

    //region Biometrics

    private fun canAuthenticate(): Boolean =
        BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

    private fun savePasswordAlert() {
        // Recorded as soon as the question is shown, whichever answer is given.
        SharedPreferencesHelper(this).didAskBiometrics = true
        val alert = AlertDialog.Builder(this).create()
        alert.setTitle(getString(R.string.save_password))
        alert.setMessage(getString(R.string.use_fingerprint_in_future))
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes)) { _, _ -> authenticate() }
        // The password saved at login is not removed here; only the flag is cleared.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no)) { _, _ ->
            SharedPreferencesHelper(this).hasStoredPassword = false
            navigateToNext()
        }
        alert.show()
    }

    private fun authenticate() {
        val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                // Any error, including the Cancel button or a dismissed prompt, counts as a "no".
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    SharedPreferencesHelper(applicationContext).hasStoredPassword = false
                    navigateToNext()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    val sharedPreferencesHelper = SharedPreferencesHelper(applicationContext)
                    sharedPreferencesHelper.hasStoredPassword = true
                    // mPassword holds this login's password, which was set before the alert was
                    // shown.
                    sharedPreferencesHelper.savePassword(mPassword)
                    navigateToNext()
                }
            })
        // A negative button text is required here, because the builder throws without one unless
        // device credentials are allowed.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.log_in_for) + " " + getString(R.string.app_name))
            .setSubtitle(getString(R.string.confirm_using_biometrics))
            .setNegativeButtonText(getString(R.string.cancel))
            .build()
        // Callbacks run on the main executor, so navigateToNext starts activities from the main
        // thread.
        biometricPrompt.authenticate(promptInfo)
    }

    //endregion
}
