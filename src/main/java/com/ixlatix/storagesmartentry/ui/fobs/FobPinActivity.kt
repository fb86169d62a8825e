/*
 * Collects a PIN for the tenant passed in as "tenantUUID" and forwards both to ScanFobActivity in
 * ManagerAdd mode. The two resend buttons ask ApiClient to send the PIN again by text or by voice
 * call, and show the outcome in a dialog. The keyboard is hidden once the PinView holds six
 * characters.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.chaos.view.PinView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.errorDialog

class FobPinActivity : AppCompatActivity() {

    /**
     * Falls back to empty when the extra is missing. Both resend calls and clickNext use it.
     */
    private var tenantUUID: String = ""

    private lateinit var nextBtn: Button
    private lateinit var resendSMSBtn: Button
    private lateinit var resendVoiceBtn: Button

    private lateinit var pinView: PinView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fob_pin)

        tenantUUID = intent.getStringExtra("tenantUUID") ?: ""

        pinView = findViewById(R.id.pin_view)

        pinView.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Reaching six characters only hides the keyboard. The user still has to press
                // Next to continue.
                if (p0 != null && p0.length == 6) {
                    hideKeyboard()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        nextBtn = findViewById(R.id.next_btn)
        nextBtn.setOnClickListener {
            clickNext()
        }
        resendSMSBtn = findViewById(R.id.resend_text)
        resendSMSBtn.setOnClickListener {
            clickResendSMS()
        }
        resendVoiceBtn = findViewById(R.id.resend_voice)
        resendVoiceBtn.setOnClickListener {
            clickResendPhone()
        }
    }

    /**
     * Extension on Activity, called here with this activity as receiver. The keyboard is hidden
     * only when some view has focus, because the window token comes from that focused view.
     */
    fun Activity.hideKeyboard() {
        if (currentFocus == null) {
            View(this)
        } else {
            currentFocus?.let { hideKeyboard(this, it) }
        }
    }

    private fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun clickResendSMS() {
        // The callback receives an error object, or null when the request succeeded.
        ApiClient(this).userPin(tenantUUID) {
            if (it != null) {
                errorDialog(it)
            } else {
                basicDialog(getString(R.string.success), getString(R.string.pin_code_sent))
            }
        }
    }

    private fun clickResendPhone() {
        ApiClient(this).userPinVoice(tenantUUID) {
            if (it != null) {
                // Error code 48 gets a dedicated dialog with the no-phone-number message. Every
                // other error goes to the generic errorDialog.
                if (it.code == 48) {
                    noPhoneNumberDialog()
                } else {
                    errorDialog(it)
                }
            } else {
                basicDialog(getString(R.string.success), getString(R.string.pin_code_sent))
            }
        }
    }

    private fun clickNext() {
        val intent = Intent(this, ScanFobActivity::class.java)
        intent.putExtra("mode", ScanFobActivity.FobScanType.ManagerAdd.name)
        intent.putExtra("tenantUUID", tenantUUID)
        // The PIN is read as whatever the PinView holds at the moment of the click, and is passed
        // under "pin".
        intent.putExtra("pin", pinView.text.toString())
        startActivity(intent)
    }

    private fun noPhoneNumberDialog() {
        // The OK button has an empty handler, so pressing it only closes the dialog.
        AlertDialog.Builder(this)
                .setMessage(R.string.no_phone_number)
                .setPositiveButton(R.string.ok) { dialog, which -> }
                .create().show()
    }
}
