/*
 * A PIN-entry screen that logs the user in with a code sent by SMS or phone call, then routes them
 * into the app. onCreate reads the email, phone and autoConfirm extras, wires the views and starts
 * SMS User Consent; a consented SMS comes back through onActivityResult and its digits fill the
 * PinView. Submitting runs startLogin, then login, then ApiClient.login, then
 * loginCompletionHandler, which branches on the error code or hands success to handleLogin.
 * handleLogin stores session data in SharedPreferencesHelper and the database, then picks the next
 * screen. The mEmail, mPhone and mPassword fields carry values across these asynchronous
 * callbacks, so they must be set before each API call.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.chaos.view.PinView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.hideKeyboard
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.Company
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.users.ConfirmAccountActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import java.util.UUID
import java.util.concurrent.Executor
import org.json.JSONObject

/**
 * Implements CompanySelectedListener so SelectCompanyDialogFragment can report the chosen company
 * back through companySelected.
 */
class FirstTimePin : AppCompatActivity(), CompanySelectedListener {

    companion object {
        /**
         * Request code passed to startActivityForResult for the SMS consent intent and matched
         * again in onActivityResult.
         */
        const val SMS_CONSENT_REQUEST = 2
        val TAG: String = FirstTimePin::class.java.simpleName
    }

    private lateinit var pinView: PinView
    private lateinit var doneButton: Button
    private lateinit var resendCode: TextView

    /**
     * Filled from intent extras in onCreate and overwritten by login(), so loginCompletionHandler
     * can still read the identifiers after the asynchronous call returns.
     */
    var mEmail = ""
    var mPhone = ""
    /**
     * Holds the submitted PIN after login(), and a random UUID after confirmAccount; savePassword
     * always stores whatever value is current here.
     */
    var mPassword = ""
    var mCountryDialCode = ""
    var mObserveFeatureFlag = true

    /**
     * Read from the "autoConfirm" extra. In handleLogin it chooses between confirming the account
     * here and opening ConfirmAccountActivity; after biometric success it chooses
     * passwordSavedDialog over direct navigation.
     */
    var autoConfirm = false

    //region Biometrics

    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Assigned by smsReceiver() inside setupSmsRetriever and unregistered in onDestroy, so it
     * exists once onCreate has finished.
     */
    private lateinit var smsVerificationReceiver: BroadcastReceiver

    //endregion

    //region Activity override

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_time_pin)

        // A missing extra leaves the field as an empty string rather than null.
        intent.getStringExtra("email")?.let {
            mEmail = it
        }
        intent.getStringExtra("phone")?.let {
            mPhone = it
        }
        intent?.let {
            autoConfirm = it.getBooleanExtra("autoConfirm", false)
        }

        // Order matters: listeners attach to the lateinit views set in setViews, and the SMS
        // result later writes into pinView.
        setViews()
        setListeners()

        setupSmsRetriever()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in setupSmsRetriever.
        unregisterReceiver(smsVerificationReceiver)
    }

    //endregion

    //region Sms Retriever callbacks

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the consent request is handled here; a cancelled consent or null data leaves the
        // PIN field unchanged.
        if (requestCode == SMS_CONSENT_REQUEST) {
            // Obtain the SMS message from the result
            if (resultCode == RESULT_OK && data != null) {
                // orEmpty turns a missing message into "", which parseCode maps to "" as well.
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE).orEmpty()
                val parsedCode = parseCode(message)
                pinView.setText(parsedCode)
                Log.d("RETRIEVAL", parsedCode)
            }
        }
    }


    //endregion

    //region Views

    private fun setViews() {
        pinView = findViewById(R.id.pin_view)
        doneButton = findViewById(R.id.done_button)
        resendCode = findViewById(R.id.resend_code)
    }

    private fun setListeners() {
        // Returning false after doneTapped lets the editor carry on with its default handling of
        // the action.
        pinView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                doneTapped()
            }
            false
        }
        doneButton.setOnClickListener { doneTapped() }
        resendCode.setOnClickListener { resendCodeTapped() }
    }

    private fun doneTapped() {
        hideKeyboard()
        // Submits only when every PinView box is filled; with itemCount 6 and five digits typed,
        // nothing happens and no message is shown.
        if (pinView.text.toString().length == pinView.itemCount) {
            showLoading()
            startLogin()
        }
    }

    private fun resendCodeTapped() {
        showResendDialog()
    }

    private fun showResendDialog() {
        val email = mEmail
        val phone = mPhone
        // Uses the dial code stored in preferences, not mCountryDialCode, which is only set once
        // login() has run.
        val sharedPrefs = SharedPreferencesHelper(this)
        val countryDialCode = sharedPrefs.countryDialCode
        // SMS re-sends through resetPassword and Phone through resetPinPhone; both get the email
        // and phone captured when the dialog opens.
        AlertDialog.Builder(this)
            .setTitle(R.string.resend_code)
            .setMessage(R.string.select_pin_delivery_method)
            .setPositiveButton(R.string.sms) { _, _ -> requestSMS(email, phone, countryDialCode) }
            .setNeutralButton(R.string.phone) { _, _ -> requestPhoneCall(email, phone, countryDialCode) }
            .create()
            .show()
    }

    private fun requestPhoneCall(email: String, phone: String, countryDialCode: String) {
        // On success the activity finishes and control returns to the previous screen.
        ApiClient(this).resetPinPhone(email, phone, countryDialCode) { error, _ ->
            runOnUiThread {
                if (error != null) {
                    // Error code 48 gets its own dialog; every other error goes through the
                    // generic errorDialog.
                    if (error.code == 48) {
                        noPhoneNumberDialog()
                    } else {
                        errorDialog(error)
                    }
                } else {
                    finish()
                }
            }
        }
    }

    private fun noPhoneNumberDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.no_phone_number)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .create()
            .show()
    }

    private fun requestSMS(email: String, phone: String, countryDialCode: String) {
        // Error code 8 also resets the stored company UUID to the flavor default; a success shows
        // the "code sent" alert on the UI thread.
        ApiClient(this).resetPassword(email, phone, countryDialCode) { seError, _ ->
            hideLoading()
            seError?.let {
                if (it.code == 8) {
                    errorDialog(it)
                    SharedPreferencesHelper(this).companyUUID = FlavorDefines.defaultCompanyUUID
                } else {
                    errorDialog(it)
                    Log.d(LoginActivity.TAG, "Unhandled Error ${it.code}")
                }
            } ?: run {
                runOnUiThread {
                    showSuccessAlert()
                }
            }
        }
    }

    private fun showSuccessAlert() {
        val message = getString(R.string.pin_code_sent_successfully)
        AlertDialog.Builder(this)
            .setTitle(R.string.success)
            .setMessage(message)
            .setPositiveButton(R.string.ok){ _, _ -> }
            .create()
            .show()
    }

    /**
     * Users who have seen the tutorial go to installer site selection or MainActivity;
     * first-timers get the flag set and are sent to the welcome intro. newLogin is forwarded as
     * the "shouldLoad" extra.
     */
    private fun navigateToNext(newLogin: Boolean) {
        // If they have seen the tutorial before take them to the main screen
        if (SharedPreferencesHelper(this).seenTutorial) {
            if (PermissionHelper(this).shouldShowInstallerSiteSelection()) {
                showInstallerSiteSelection()
            }else {
                switchToMainActivity(newLogin)
            }
        }
        else {
            SharedPreferencesHelper(this).seenTutorial = true
            switchToWelcomeActivity()
        }
    }

    private fun showInstallerSiteSelection() {
        // No finish() call here, so the PIN screen stays on the back stack beneath the site
        // selection screen.
        startActivity(Intent(this, InstallerSiteSelectionActivity::class.java))
    }

    private fun switchToWelcomeActivity() {
        val intent = Intent(this, WelcomeIntroActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to this PIN
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun switchToMainActivity(newLogin: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("shouldLoad", newLogin)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    //endregion

    //region API Calls

    private fun startLogin() {
        // Blanks out the identifier that doesn't match the login method. For Email, phone and dial
        // code become ""; for Phone, only email becomes "" and the dial code is kept. The PIN is
        // sent as the password.
        val sharedPrefs = SharedPreferencesHelper(this)
        var email = mEmail
        var phone = mPhone
        var countryDialCode = sharedPrefs.countryDialCode
        val loginMethod = sharedPrefs.loginMethod
        when (loginMethod) {
            LoginMethod.Email -> {
                phone = ""
                countryDialCode = ""
            }
            LoginMethod.Phone -> {
                email = ""
            }
        }
        login(email, phone, countryDialCode, pinView.text.toString())

    }

    /**
     * Error codes map to user messages. Code 103 opens the company picker, and codes 49, 7 and 8
     * also reset the company UUID. On success, the identifier matching the login method is saved
     * as the username, the PIN as the password, and the JSON goes on to handleLogin.
     */
    private fun loginCompletionHandler(error: SEError?, jsonString: String) {
        val sharedPrefs = SharedPreferencesHelper(this)
        hideLoading()
        if (error != null) {

            Log.d(LoginActivity.TAG, error.code.toString())
            when (error.code) {
                -1 -> { // No Network
                    val noNetworkMessage = getString(R.string.no_network_message)
                    showError(noNetworkMessage)
                }
                100 -> // App Out of Date
                {
                    val appUpdateMessage = getString(R.string.error_app_out_of_date)
                    showError(appUpdateMessage)
                }
                103 -> // More than one company, let the user pick one
                {
                    showCompanyPicker(jsonString)
                }
                49, 7, 8 -> { // Invalid Username, Password, Company
                    invalidCredentialsDialog()
                    SharedPreferencesHelper(this).companyUUID = FlavorDefines.defaultCompanyUUID
                }
                else -> {
                    Log.d(LoginActivity.TAG, error.message ?: "No message")
                    val errorMessage = getString(R.string.error_credentials)
                    showError(errorMessage)
                    Log.d(LoginActivity.TAG, "Unhandled Error ${error.code}")
                }
            }
        } else {

            val username = when (sharedPrefs.loginMethod) {
                LoginMethod.Email -> {
                    // mEmail and mPhone already hold the blanked values from login(), so the one
                    // chosen here is the identifier actually sent.
                    mEmail
                }
                LoginMethod.Phone -> {
                    mPhone
                }
            }

            sharedPrefs.username = username
            sharedPrefs.savePassword(mPassword)

            handleLogin(jsonString, false)
        }
    }

    /**
     * Stores the arguments in fields before the request, so both the completion handler and a
     * company-picker retry can read them.
     */
    private fun login(email: String, phone: String, countryDialCode: String, password: String, observeFeatureFlags: Boolean = true) {
        mEmail = email
        mPhone = phone
        mCountryDialCode = countryDialCode
        mPassword = password
        mObserveFeatureFlag = observeFeatureFlags

        ApiClient(this).login(mEmail, mPhone, mCountryDialCode, mPassword) { seError, jsonString ->
            loginCompletionHandler(seError, jsonString)
        }
    }

    private fun nextTapped() {
        // Reached after companySelected has written the chosen company UUID; it re-reads the prefs
        // and current PIN and logs in again.
        startLogin()
    }

    //endregion

    private fun handleLogin(jsonString: String, askBio: Boolean) {
        hideLoading()
        val sharedPrefs = SharedPreferencesHelper(this)

        try {
            val jsonResponse = JSONObject(jsonString)
            val data = jsonResponse.getJSONObject("data")
            // Sites are read once as a raw string for the deserializer and again further down as a
            // JSONArray for the country check.
            val sites = data.getString("sites")
            val uuid = data.getString("uuid")
            sharedPrefs.userUUID = uuid
            sharedPrefs.loggedIn = true
            sharedPrefs.siteUUID = data.getString("defaultSiteUUID")
            sharedPrefs.companyUUID = data.getString("companyUUID")
            sharedPrefs.token = jsonResponse.getString("token")
            sharedPrefs.notificationsOn = data.getBoolean("notificationsOn")
            val state = data.getString("state")

            // The saveSites callback sets up the site geofence only after the sites have been
            // stored.
            ApiClient(this).fetchAllData()
            ApiClient(this).fetchCompanySkin()
            DatabaseHelper(this).saveUser(SEUser.Deserializer().deserialize(data.toString()))
            DatabaseHelper(this).saveSites(SESite.Deserializer().deserializeArray(sites)) {
                SiteHelper.setupSiteGeofence(this)
            }

            // Becomes true if any site has country "CA", and is passed to ConfirmAccountActivity
            // as the "canada" extra.
            var isCanada = false

            // Iterate over sites to see if any of them are in canada.
            val siteArray = data.getJSONArray("sites")
            (0 until siteArray.length()).forEach { i ->
                val site = siteArray.getJSONObject(i)
                if (site.getString("country") == "CA") {
                    isCanada = true
                }
            }

            runOnUiThread {
                // The "update_required" state sets checkUserAccountSetupProgress, then either
                // confirms in place when autoConfirm is set or opens ConfirmAccountActivity with
                // the profile fields. Any other state navigates straight on.
                if (state == "update_required") {
                    SharedPreferencesHelper(this).checkUserAccountSetupProgress = true
                    if (autoConfirm) {
                        confirmAccount()
                    } else {
                        val intent = Intent(this, ConfirmAccountActivity::class.java)
                        intent.putExtra("firstName", data.getString("firstName"))
                        intent.putExtra("lastName", data.getString("lastName"))
                        intent.putExtra("phone", data.getString("phone"))
                        intent.putExtra("email", data.getString("email"))
                        intent.putExtra("canada", isCanada)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    navigateToNext(false)
                }
            }

        } catch (e: Exception) {
            Log.e(LoginActivity.TAG, "Exception", e)
        }
    }

    private fun showError(message: String) {
        basicDialog(null, message)
    }

    /**
     * Each showLoading call replaces this reference, so hideLoading dismisses only the most
     * recently created HUD.
     */
    var dialog: KProgressHUD? = null

    private fun showLoading() {
        runOnUiThread {
            // Non-cancellable spinner themed with the app's main color; it is created on the UI
            // thread because callers may be on background callbacks.
            dialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(.5f)
                .setBackgroundColor(getMainColor(this))
            dialog?.show()
        }
    }

    private fun invalidCredentialsDialog() {
        hideLoading()
        runOnUiThread {
            basicDialog(null, getString(R.string.error_credentials))
        }
    }

    fun hideLoading() {
        runOnUiThread {
            dialog?.dismiss()
        }
    }

    //region Choose Company

    private fun showCompanyPicker(jsonString: String) {
        try {
            val jsonResponse = JSONObject(jsonString)
            val data = jsonResponse.getJSONObject("data")
            val companies: JSONObject

            if (data.has("CompanyUUIDs")) {
                companies = data.getJSONObject("CompanyUUIDs")
            }else {
                companies = data.getJSONObject("CompanyIds")
            }

            val companyList = ArrayList<Company>()
            val keysItr = companies.keys()
            while (keysItr.hasNext()) {
                val uuidKey = keysItr.next()
                val value = companies.getString(uuidKey)
                companyList.add(Company(value, uuidKey))
            }

            runOnUiThread {
                val newFragment = SelectCompanyDialogFragment()
                newFragment.companies = companyList
                newFragment.listener = this
                newFragment.show(supportFragmentManager, "dialog")
            }
        } catch (e: Exception) {
            Log.e(ResetPasswordActivity.TAG, "Exception", e)
        }
    }

    override fun companySelected(company: Company) {
        // The chosen UUID is stored before nextTapped, so the retried login runs with it in
        // preferences.
        SharedPreferencesHelper(this).companyUUID = company.uuid
        nextTapped()
    }

    //endregion

    //region Biometrics

    private fun confirmAccount() {
        showLoading()
        DatabaseHelper(this).fetchUser(SharedPreferencesHelper(this).userUUID) { user ->
            if (user == null) hideLoading()
            user?.let {
                mPassword = UUID.randomUUID().toString()
                ApiClient(this).updateUser(user.firstName, user.lastName, mPassword) { error ->
                    hideLoading()
                    error?.let {
                        errorDialog(it)
                        Log.e("ERROR", it.message)
                    } ?: run {
                        runOnUiThread {
                            SharedPreferencesHelper(this).savePassword(mPassword)
                            if (canAuthenticate()) {
                                authenticate()
                            } else {
                                passwordSavedDialog()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when BiometricManager reports BIOMETRIC_SUCCESS; any other status counts as
     * unavailable.
     */
    fun canAuthenticate(): Boolean {
        val biometricManager = BiometricManager.from(this)
        return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Builds a fresh prompt on each call, using the main executor so the callbacks run on the UI
     * thread. Any error, including the Cancel negative button, opens authenticationFailedDialog.
     * Success marks hasStoredPassword and saves mPassword before routing on.
     */
    fun authenticate() {
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    authenticationFailedDialog()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    val sharedPreferencesHelper = SharedPreferencesHelper(applicationContext)
                    sharedPreferencesHelper.hasStoredPassword = true
                    sharedPreferencesHelper.savePassword(mPassword)
                    if (autoConfirm) {
                        passwordSavedDialog()
                    } else {
                        navigateToNext(false)
                    }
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
     * The dialog cannot be dismissed. Skip moves on through passwordSavedDialog, and Try again
     * calls authenticate again, so the user can repeat the attempt indefinitely.
     */
    private fun authenticationFailedDialog(message: String = getString(R.string.authentication_failed)) {
        AlertDialog.Builder(this)
            .setTitle(R.string.authentication_error)
            .setMessage(message)
            .setNegativeButton(R.string.skip) { _, _ ->
                passwordSavedDialog()
            }
            .setPositiveButton(R.string.try_again) { _, _ ->
                authenticate()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * When biometrics are available, it records didAskBiometrics and asks. Yes starts
     * authenticate, and No clears hasStoredPassword and navigates. Without biometrics it navigates
     * directly.
     */
    private fun savePasswordAlert() {
        if (canAuthenticate()) {
            runOnUiThread {
                SharedPreferencesHelper(this).didAskBiometrics = true
                val alert = androidx.appcompat.app.AlertDialog.Builder(this).create()
                alert.setTitle(getString(R.string.save_password))
                alert.setMessage(getString(R.string.use_fingerprint_in_future))
                alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes)) { _, _ ->
                    authenticate()
                }
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no)) { _, _ ->
                    SharedPreferencesHelper(this).hasStoredPassword = false
                    navigateToNext(false)
                }
                alert.show()
            }
        } else {
            navigateToNext(false)
        }
    }

    //endregion

    //region Receive Code Text

    private fun setupSmsRetriever() {
        // Passing null to startSmsUserConsent accepts a message from any sender. The receiver is
        // registered with SmsRetriever.SEND_PERMISSION, so only a broadcaster holding that
        // permission can deliver to it.
        val client = SmsRetriever.getClient(this)
        client.startSmsUserConsent(null)
        smsReceiver()
        registerReceiver(
            smsVerificationReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null
        )
    }

    private fun smsReceiver() {
        // On a SUCCESS status it launches the consent intent for a result; other status codes fall
        // through the when and do nothing.
        smsVerificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                    val extras = intent.extras
                    val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                    when (smsRetrieverStatus.statusCode) {
                        CommonStatusCodes.SUCCESS -> {
                            val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                            try {
                                startActivityForResult(consentIntent, SMS_CONSENT_REQUEST)
                            } catch (e: ActivityNotFoundException) {
                                Log.d(TAG, "Exception: $e")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Strips every non-digit and keeps the first six. For example, "Code: 12-34-56 valid 10 min"
     * gives "12345610", which becomes "123456".
     */
    private fun parseCode(message: String): String {
        return when {
            message.isEmpty() -> {
                return ""
            }
            else -> {
                return message.replace("[^0-9]".toRegex(), "").take(6)
            }
        }
    }

    //endregion


    fun passwordSavedDialog() {
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(R.string.success)
                .setMessage(R.string.password_auto_generated)
                .setPositiveButton(R.string.ok) { _, _ ->
                    navigateToNext(false)
                }.setCancelable(false)
                .create()
                .show()
        }
    }

}
