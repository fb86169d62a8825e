/*
 * Runs a password-reset screen where the user enters an email or a phone number, depending on the
 * login method stored in SharedPreferencesHelper, and sends it through ApiClient.resetPassword.
 * The stored login method and country dial code act as shared state: toggling the method,
 * returning from the country picker and submitting all reread them, so the layout and the request
 * follow what is stored. The phone field starts with the dial code as a prefix that a text watcher
 * keeps in place, and nextTapped strips that prefix again before sending. Error 103 opens a
 * company picker whose choice stores a company UUID and resubmits.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.sanitizedPhone
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.Company
import com.ixlatix.storagesmartentry.models.CountryCode
import com.ixlatix.storagesmartentry.viewmodels.CountryCodeViewModel

import org.json.JSONObject

class ResetPasswordActivity : AppCompatActivity(), CompanySelectedListener {
    /**
     * Request code for the country picker; onActivityResult reacts to this value whatever the
     * resultCode, so a cancelled pick also redraws the views.
     */
    private val COUNTRY_CODE_RESULT = 100
    private lateinit var emailEditText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var countryCodeLayout : LinearLayout
    private lateinit var flagImage : ImageView
    private lateinit var nextButton : TextView
    private lateinit var loginMethodText : TextView
    private lateinit var needHelpText : TextView
    private lateinit var phoneLayout : RelativeLayout
    private lateinit var emailLayout : RelativeLayout
    var dialog: KProgressHUD? = null

    /**
     * setViews must run first because every later step reads the lateinit views.
     * setUpCountryCodeView writes the dial code before setListeners attaches the watcher, so that
     * first write is not reformatted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        setViews()
        setUpLoginView()
        setUpCountryCodeView()
        setListeners()

        // The "username" extra goes into whichever field the stored method shows. In phone mode it
        // replaces the prefix text, and the watcher then restores or prepends the dial code.
        if (intent != null) {
            val input = intent.getStringExtra("username")
            val loginMethod = SharedPreferencesHelper(this).loginMethod
            when (loginMethod) {
                LoginMethod.Email -> emailEditText.setText(input)
                LoginMethod.Phone -> phoneEditText.setText(input)
            }
        }
    }

    private fun setViews() {
        emailEditText = findViewById(R.id.email_edit_text)
        phoneEditText = findViewById(R.id.phone_edit_text)
        countryCodeLayout = findViewById(R.id.country_code_layout)
        flagImage = findViewById(R.id.flag_image)
        nextButton = findViewById(R.id.next_btn)
        loginMethodText = findViewById(R.id.login_method)
        needHelpText = findViewById(R.id.need_help)
        phoneLayout = findViewById(R.id.phone_layout)
        emailLayout = findViewById(R.id.email_layout)
    }

    private fun setListeners() {
        loginMethodText.setOnClickListener { changeLoginMethod() }
        countryCodeLayout.setOnClickListener { countryCodeTapped() }
        needHelpText.setOnClickListener { showFaqs() }
        nextButton.setOnClickListener { nextTapped() }
        phoneEditText.addTextChangedListener(PhoneNumberTextWatcher(this))
    }

    private fun setUpCountryCodeView() {
        // The dial code is stored without a leading "+", since nextTapped adds one, and its length
        // is what the watcher and nextTapped treat as the prefix.
        val dialCode = SharedPreferencesHelper(this).countryDialCode
        val abbreviation = SharedPreferencesHelper(this).countryAbbreviation

        val countryCode = CountryCode("", abbreviation, dialCode)
        val viewModel = CountryCodeViewModel(countryCode, this)

        flagImage.setImageDrawable(viewModel.flagImage)
        // Replaces any typed number with just the dial code. On return from the picker the watcher
        // is already attached and sees a text exactly as long as the prefix.
        phoneEditText.setText(dialCode)

        // Puts the cursor after the prefix so typing continues the number.
        val position = phoneEditText.text.length
        Selection.setSelection(phoneEditText.text as Spannable, position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == COUNTRY_CODE_RESULT) {
            setUpLoginView()
            setUpCountryCodeView()
        }
    }


    /**
     * Shows exactly one of the two input layouts and labels the toggle with the other method.
     */
    private fun setUpLoginView() {
        val loginMethod = SharedPreferencesHelper(this).loginMethod
        when (loginMethod) {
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

    private fun countryCodeTapped() {
        val intent = Intent(this, CountryCodeActivity::class.java)
        startActivityForResult(intent, COUNTRY_CODE_RESULT)
    }

    /**
     * Flips the stored method and redraws. Both fields keep their text, so switching back restores
     * what was typed.
     */
    private fun changeLoginMethod() {
        val sharedPreferences = SharedPreferencesHelper(this)
        when (sharedPreferences.loginMethod) {
            LoginMethod.Email -> sharedPreferences.loginMethod = LoginMethod.Phone
            LoginMethod.Phone -> sharedPreferences.loginMethod = LoginMethod.Email
        }
        setUpLoginView()
    }

    private fun showFaqs() {
        val supportURL = FlavorDefines.supportURL
        val launchIntent = Intent(Intent.ACTION_VIEW, Uri.parse(supportURL))
        startActivity(launchIntent)
    }

    /**
     * The HUD shown here is hidden in resetPassword's callback. In phone mode the first
     * dialCode.length characters are cut. For example, with "44" the field "44" plus the formatted
     * digits leaves only the digits, which are sent with "+44".
     */
    private fun nextTapped() {
        showLoading()

        val loginMethod = SharedPreferencesHelper(this).loginMethod
        when (loginMethod) {
            LoginMethod.Email -> {
                resetPassword(emailEditText.text.toString(), null, null)
            }
            LoginMethod.Phone -> {
                val countryCode = SharedPreferencesHelper(this).countryDialCode
                // removeRange needs the field to be at least as long as the dial code, which the
                // watcher maintains.
                val phone = phoneEditText.text.toString().removeRange(0, countryCode.length)
                resetPassword(null, phone.sanitizedPhone(), "+$countryCode")
            }
        }
    }

    /**
     * Sends the email field's text together with the phone number whatever the login method is,
     * and passes the dial code without the "+" that resetPassword gets. Error 48 gets its own
     * dialog, other errors the generic one, and success closes the screen.
     */
    private fun requestPhoneCall() {
        val email = emailEditText.text.toString()
        val countryCode = SharedPreferencesHelper(this).countryDialCode
        val phone = phoneEditText.text.toString().removeRange(0, countryCode.length).sanitizedPhone()

        val apiClient = ApiClient(this)
        apiClient.resetPinPhone(email, phone, countryCode) { error, _ ->
            this@ResetPasswordActivity.runOnUiThread {
                if (error != null) {
                    if (error.code == 48)
                        noPhoneNumberDialog()
                    else
                        errorDialog(error)
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * The OK button only dismisses the dialog and leaves the screen open.
     */
    private fun noPhoneNumberDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.no_phone_number)
        builder.setPositiveButton(R.string.ok) { dialog, _ -> }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * The callback may arrive off the UI thread, so every UI call is wrapped in runOnUiThread
     * (hideLoading wraps its own). Error 8 shows the error and resets the stored company UUID to
     * the flavor default, 103 hands the raw JSON to the picker, and anything else is shown and
     * logged under LoginActivity's tag.
     */
    private fun resetPassword(email: String?, phone: String?, countryCode: String?) {
        val apiClient = ApiClient(this)
        apiClient.resetPassword(email, phone, countryCode) { error, json ->
            hideLoading()
            if (error == null) {
                runOnUiThread { showSuccessAlert() }
            } else {
                // error handling
                when (error.code) {
                    8 -> {
                        runOnUiThread { errorDialog(error) }
                        val sharedPreferencesHelper = SharedPreferencesHelper(this)
                        // Nothing is retried here; the next tap on the button sends the request
                        // with the default company.
                        sharedPreferencesHelper.setCompanyUUID(FlavorDefines.defaultCompanyUUID)
                    }
                    103 -> {
                        // Account exists for multiple companies
                        showCompanyPicker(json)
                    }
                    else -> {
                        runOnUiThread { errorDialog(error) }
                        Log.d(LoginActivity.TAG, "Unhandled Error ${error.code}")
                    }
                }
            }
        }
    }

    /**
     * The message follows the stored login method, and the title depends on the flavor's default
     * company UUID. OK closes the screen. The neutral button starts requestPhoneCall, which closes
     * the screen only when that call succeeds.
     */
    private fun showSuccessAlert() {
        val loginMethod = SharedPreferencesHelper(this).loginMethod
        val message = when (loginMethod) {
            LoginMethod.Email -> getString(R.string.check_email_password_reset)
            LoginMethod.Phone -> getString(R.string.check_messages_password_reset)
        }

        val title = if (FlavorDefines.defaultCompanyUUID == "22") {
            getString(R.string.sent)
        } else {
            getString(R.string.success)
        }

        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }

        val neutralText = getString(R.string.request_pin_phone)
        builder.setNeutralButton(neutralText) { _, _ ->
            requestPhoneCall()
        }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    /**
     * Reads data.CompanyUUIDs, or data.CompanyIds when that key is absent, as an object of
     * key/value pairs. Each pair becomes a Company built from the value and then the key. Any
     * parse failure is only logged, so no picker appears; the HUD is already hidden by then.
     */
    private fun showCompanyPicker(json: String) {
        try {
            val companies = ArrayList<Company>()
            val data = JSONObject(json).getJSONObject("data")
            val companyIds = if (data.has("CompanyUUIDs")) {
                data.getJSONObject("CompanyUUIDs")
            } else {
                data.getJSONObject("CompanyIds")
            }
            val iter = companyIds.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                val value = companyIds.getString(key)
                val company = Company(value, key)
                companies.add(company)
            }

            // Parsing runs on the callback's thread, and only the fragment is shown on the UI
            // thread.
            runOnUiThread {
                val dialogFragment = SelectCompanyDialogFragment()
                dialogFragment.companies = companies
                dialogFragment.listener = this
                val fm = supportFragmentManager
                dialogFragment.show(fm, "dialog")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
        }
    }

    /**
     * Resubmitting through nextTapped rereads the fields and shows a new HUD. If the server
     * answers 103 again, the picker opens again.
     */
    override fun companySelected(company: Company) {
        // Set the company and retry the reset
        val sharedPreferencesHelper = SharedPreferencesHelper(this)
        sharedPreferencesHelper.setCompanyUUID(company.uuid)
        nextTapped()
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. It is not cancellable, which
     * blocks further taps until hideLoading runs.
     */
    private fun showLoading() {
        runOnUiThread {
            dialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(getMainColor(this))
                    .show()
        }
    }

    private fun hideLoading() {
        runOnUiThread { dialog?.dismiss() }
    }

    /**
     * Keeps the dial code as a fixed prefix and reformats the digits after it.
     */
    private inner class PhoneNumberTextWatcher internal constructor(val activity: Activity) : TextWatcher {
        /**
         * Set while the watcher edits the Editable itself, because those edits call
         * afterTextChanged again; without it each append would recurse.
         */
        private var ignoreTextChanges: Boolean = false

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(editable: Editable?) {
            if (ignoreTextChanges)
                return

            val countryCode = SharedPreferencesHelper(activity).countryDialCode
            // Elvis binds tighter than "<", so a null Editable counts as length 0. For example,
            // with dial code "44", deleting down to "4" gives 1 < 2, and the field is reset to
            // "44" with the cursor at the end.
            if (editable?.length ?: 0 < countryCode.length) {
                phoneEditText.setText(countryCode)
                phoneEditText.setSelection(countryCode.length)
                return
            }

            // Below Lollipop the text is left unformatted; only the prefix check applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ignoreTextChanges = true

                if (editable != null) {
                    // removePrefix strips the dial code only if the text starts with it. The
                    // remainder is always formatted with US rules whatever country was picked. A
                    // null result leaves the typed text unchanged.
                    val formatted: String? = PhoneNumberUtils.formatNumber(editable.removePrefix(countryCode).toString(), "US")
                    if (formatted != null) {
                        editable.clear()
                        editable.append(countryCode)
                        editable.append(formatted)
                    }
                }

                ignoreTextChanges = false
            }
        }
    }

    companion object {
        /**
         * Tag used when showCompanyPicker logs a parse failure.
         */
        val TAG = ResetPasswordActivity::class.java.simpleName
    }

}
