/*
 * Shows one user's name and phone, asks the server to send that user a PIN, and returns the PIN
 * typed in to the activity that launched it. The screen starts on the request panel. A successful
 * request swaps it for the PIN entry panel, where the code can be resent by text or by voice. The
 * user's UUID, read once from the intent in onCreate, is the key for every PIN call. Tapping next
 * ends the activity with the typed PIN as its result.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chaos.view.PinView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.errorDialog

class FobUserActivity : AppCompatActivity() {
    @JvmField var userId = 0
    /**
     * Taken from the "uuid" extra in onCreate; every PIN request and resend sends this value.
     */
    var userUUID = ""
    private lateinit var nameView: TextView
    private lateinit var phoneView: TextView
    private lateinit var pinView: PinView
    private lateinit var requestView: LinearLayout
    private lateinit var pinLayout: LinearLayout
    private lateinit var requestBtn: Button
    private lateinit var nextBtn: Button
    private lateinit var resendSMSBtn: Button
    private lateinit var resendVoiceBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fob_user)

        val firstName = intent.getStringExtra("firstName")
        val lastName = intent.getStringExtra("lastName")
        val phone = intent.getStringExtra("phone")
        userUUID = intent.getStringExtra("uuid") ?: ""

        requestView = findViewById(R.id.requestView)
        pinLayout = findViewById(R.id.pinLayout)
        // Start on the request panel; requestPinTapped reveals the PIN panel only after the server
        // accepts the first request.
        requestView.visibility = View.VISIBLE
        pinLayout.visibility = View.GONE

        nameView = findViewById(R.id.name_view)
        phoneView = findViewById(R.id.phone_view)

        pinView = findViewById(R.id.pin_view)
        pinView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Dismiss the keyboard once the full 6-digit PIN has been entered
                if (s?.length == 6) {
                    this@FobUserActivity.hideKeyboard()
                }
            }

        })
        requestBtn = findViewById(R.id.request_btn)
        requestBtn.setOnClickListener { requestPinTapped() }
        nextBtn = findViewById(R.id.next_btn)
        nextBtn.setOnClickListener { nextTapped() }
        resendSMSBtn = findViewById(R.id.resend_text)
        resendSMSBtn.setOnClickListener { clickResendSMS() }
        resendVoiceBtn = findViewById(R.id.resend_voice)
        resendVoiceBtn.setOnClickListener { clickResendPhone() }

        nameView.text = "$firstName $lastName"
        phoneView.text = phone
    }

    private fun clickResendSMS() {
        // A null callback value means the send succeeded; anything else is an error and is shown
        // with errorDialog.
        ApiClient(this).userPin(userUUID) {
            if (it == null) {
                basicDialog(
                    getString(R.string.success),
                    getString(R.string.pin_code_sent_successfully)
                )
            } else {
                errorDialog(it)
            }
        }
    }

    private fun clickResendPhone() {
        ApiClient(this).userPinVoice(userUUID) {
            if (it == null) {
                basicDialog(
                    getString(R.string.success),
                    getString(R.string.pin_code_sent_successfully)
                )
            } else if (it.code == 48) {
                noPhoneNumberDialog()
            } else {
                errorDialog(it)
            }
        }
    }

    private fun noPhoneNumberDialog() {
        // The OK listener is empty, so tapping OK only dismisses the dialog.
        AlertDialog.Builder(this)
            .setMessage(R.string.no_phone_number)
            .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, which ->

        })
            .create().show()
    }

    /**
     * Hides the soft keyboard only when some view holds focus, by passing that view to the Context
     * overload below, which uses its window token.
     */
    fun Activity.hideKeyboard() {
        if (currentFocus == null) {
            View(this)
        } else {
            currentFocus?.let { hideKeyboard(it) }
        }
    }

    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun requestPinTapped() {
        ApiClient(this).userPin(userUUID) {
            // On failure the error is shown, and the request panel stays visible.
            if (it == null) {
                // The panel swap goes through runOnUiThread so the views change on the main
                // thread, whatever thread runs the callback.
                runOnUiThread {
                    pinLayout.visibility = View.VISIBLE
                    requestView.visibility = View.GONE
                }
            } else {
                errorDialog(it)
            }
        }
    }

    fun nextTapped() {
        val returnIntent = Intent()
        // The PIN is returned as typed under the "pin" extra of the RESULT_OK intent, for the
        // caller to read.
        returnIntent.putExtra("pin", pinView.text.toString())
        setResult(Activity.RESULT_OK, returnIntent);
        finish()
    }
}
