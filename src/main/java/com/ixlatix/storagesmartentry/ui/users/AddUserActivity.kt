/*
 * Lets the signed-in owner enter a phone number to share access with, then passes that number to
 * SelectUnitActivity. onCreate binds the views and loads the owner record from the database using
 * the stored user UUID. onResume reads the dial code and country abbreviation from shared
 * preferences, redraws the flag and resets the phone field, so values stored while another screen
 * was open show up on return. A TextWatcher keeps the dial code as a fixed prefix while it formats
 * the rest, and nextTapped strips the prefix and formatting before comparing the number with the
 * owner's phone.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.CountryCode
import com.ixlatix.storagesmartentry.ui.login.CountryCodeActivity
import com.ixlatix.storagesmartentry.viewmodels.CountryCodeViewModel

class AddUserActivity : AppCompatActivity() {
    /**
     * Stays null until the database callback in setUser delivers a user; while it is null,
     * nextTapped only shows the generic error dialog.
     */
    private var owner: SEUser? = null

    private lateinit var phoneEditText:EditText
    private lateinit var countryCodeLayout:LinearLayout
    private lateinit var flagImage:ImageView
    private lateinit var nextButton:TextView
    private lateinit var shareManagerText:TextView
    private lateinit var phoneLayout:RelativeLayout
    private lateinit var shareUnderline:View

    /**
     * Sent to SelectUnitActivity as the "shareType" extra; outside managerShareTapped it always
     * holds "User".
     */
    private var shareType = "User"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_user)

        // Views must be bound here, before onResume runs setUpCountryCodeView, which writes to
        // flagImage and phoneEditText.
        setViews()
        setUser()
    }

    override fun onResume() {
        super.onResume()
        setUpCountryCodeView()
    }

    private fun setUser() {
        // The lookup reports through a callback; a null result leaves owner unset.
        DatabaseHelper(this).fetchUser(SharedPreferencesHelper(this).userUUID) {
            it?.let { user ->
                this.owner = user
            }
        }
    }

    private fun setViews() {
        phoneEditText = findViewById(R.id.phone_edit_text)
        phoneEditText.addTextChangedListener(PhoneNumberTextWatcher(this))

        countryCodeLayout = findViewById(R.id.country_code_layout)
        flagImage = findViewById(R.id.flag_image)
        nextButton = findViewById(R.id.next_btn)
        shareManagerText = findViewById(R.id.manager_share)
        phoneLayout = findViewById(R.id.phone_layout)

        nextButton.setOnClickListener {
            nextTapped()
        }

        countryCodeLayout.setOnClickListener {
            countryCodeTapped()
        }

        shareManagerText.setOnClickListener {
            managerShareTapped()
        }

        shareUnderline = findViewById(R.id.share_underline)

        // The manager-share link and its underline are always shown or hidden together.
        if (SiteHelper.allowManagerShares()) {
            shareManagerText.visibility = View.VISIBLE
            shareUnderline.visibility = View.VISIBLE
        } else {
            shareManagerText.visibility = View.GONE
            shareUnderline.visibility = View.GONE
        }
    }

    private fun setUpCountryCodeView() {
        val dialCode = SharedPreferencesHelper(this).countryDialCode
        val code = SharedPreferencesHelper(this).countryAbbreviation

        val countryCode = CountryCode("", code, dialCode)
        val countryCodeModel = CountryCodeViewModel(countryCode, this)

        flagImage.setImageDrawable(countryCodeModel.flagImage)

        // Overwrites whatever was typed, so the field restarts as just the dial code each time the
        // activity resumes; this setText also passes through PhoneNumberTextWatcher.
        phoneEditText.setText(dialCode)
        // Places the cursor after the prefix so typing continues the number instead of editing the
        // dial code.
        Selection.setSelection(phoneEditText.text, phoneEditText.length())
    }

    private fun countryCodeTapped() {
        val intent = Intent(this, CountryCodeActivity::class.java)
        startActivity(intent)
    }

    private fun managerShareTapped() {
        val intent = Intent(this, SelectUnitActivity::class.java)
        // shareType goes back to "User" afterwards, so a later Next tap sends a unit share.
        shareType = "Site"
        intent.putExtra("shareType", shareType)
        startActivity(intent)
        shareType = "User"
    }

    private fun nextTapped() {
        try {
            this.owner?.let { owner ->
                val countryCode = SharedPreferencesHelper(this).countryDialCode
                // Drops the first countryCode.length characters, which the watcher keeps equal to
                // the dial code, then removes the spaces, parentheses and dashes added by
                // formatting. For example "+1(555) 123-4567" with dial code "+1" becomes
                // "5551234567". If the text is shorter than the prefix, removeRange throws and the
                // catch below shows the generic error.
                val userPhone = phoneEditText.text.toString().removeRange(0, countryCode.length).replace(" ", "")
                    .replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                Log.d("ADDUSER", "OWNER: ${owner.phone} USER: $userPhone")
                // Only exact string equality is checked, so a self-share is caught only when the
                // owner's stored phone uses the same digits-only form.
                if (userPhone != owner.phone) {
                    val intent = Intent(this, SelectUnitActivity::class.java)
                    intent.putExtra("shareType", shareType)
                    intent.putExtra("phone", userPhone)
                    intent.putExtra("countryCode", countryCode)
                    startActivity(intent)
                } else {
                    basicDialog(
                        getString(R.string.error),
                        getString(R.string.cannot_share_with_self)
                    )
                }
            }  ?: run {
                // Reached when the owner record has not been loaded.
                basicDialog(
                    getString(R.string.error),
                    getString(R.string.error_try_later)
                )
            }


        } catch(e: Exception) {
            basicDialog(
                getString(R.string.error),
                getString(R.string.error_try_later)
            )
        }

    }


    // Keeps the dial code as a fixed prefix and formats the rest of the number.
    private inner class PhoneNumberTextWatcher constructor(val activity: Activity) : TextWatcher {
        /**
         * Set while afterTextChanged rewrites the Editable, so the nested callbacks caused by
         * clear and append return at once instead of formatting again.
         */
        private var ignoreTextChanges = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            if (ignoreTextChanges) {
                return
            }

            val countryCodePrefix = SharedPreferencesHelper(activity).countryDialCode

            val countryCodeLength = countryCodePrefix.length
            // If the text became shorter than the prefix, for example after backspacing into the
            // dial code, the field is reset to the bare prefix with the cursor after it.
            if (s?.count() ?: 0 < countryCodeLength) {
                phoneEditText.setText(countryCodePrefix)
                phoneEditText.setSelection(countryCodeLength)
                return
            }


            // Formatting only runs on Lollipop and later; on older versions the text is left as
            // typed apart from the prefix check above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ignoreTextChanges = true

                // removePrefix returns the text unchanged when it does not start with the prefix.
                val phoneNumberNoCode = s?.removePrefix(countryCodePrefix)
                val formattedNumber = phoneNumberNoCode?.let {
                    // US formatting rules are used whatever dial code is selected.
                    PhoneNumberUtils.formatNumber(it.toString(), "US")
                }
                // formatNumber returns null for input it cannot format, in which case the Editable
                // is left as typed.
                formattedNumber?.let { phone ->
                    s?.clear()
                    s?.append(countryCodePrefix)
                    s?.append(phone)
                }

                // Cleared only after the rewrite, so the user's next edit is handled again.
                ignoreTextChanges = false
            }
        }
    }
}
