/*
 * Checks the new password on the device first, then sends it through updateUser together with the
 * user's first and last name from the local database. On success the stored password is replaced
 * and the screen closes once the dialog is dismissed.
 */
package com.ixlatix.storagesmartentry.ui.account

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.containsLetter
import com.ixlatix.storagesmartentry.extensions.containsNumber
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

/**
 * Sets a new password for the signed-in account (offered by AccountActivity when the company has
 * no single sign-on). The rules are those of ConfirmAccountActivity; the server refuses the
 * current password again (error 123). The new password replaces the stored one.
 */
class ChangePasswordActivity : AppCompatActivity() {

    private lateinit var newPasswordText: EditText
    private lateinit var confirmPasswordText: EditText
    private lateinit var saveButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        newPasswordText = findViewById(R.id.new_password_et)
        confirmPasswordText = findViewById(R.id.confirm_password_et)
        saveButton = findViewById(R.id.save_btn)
        saveButton.setOnClickListener { saveTapped() }
    }

    private fun saveTapped() {
        val password = newPasswordText.text.toString()
        // The checks run in order and only the first failure is shown. "abc" gets password_invalid
        // before the confirmation is compared. "abcdefgh" typed twice passes length and match and
        // then gets password_no_number.
        val message = when {
            password.isEmpty() -> getString(R.string.password_required)
            password.length < 8 -> getString(R.string.password_invalid)
            password != confirmPasswordText.text.toString() -> getString(R.string.password_match_required)
            !password.containsNumber() -> getString(R.string.password_no_number)
            !password.containsLetter() -> getString(R.string.password_no_letter)
            else -> null
        }
        if (message != null) {
            basicDialog(null, message)
            return
        }
        // Disabled so a second tap cannot send again while the request is open; it is re-enabled
        // whatever the outcome.
        saveButton.isEnabled = false
        // When no user is found locally, empty first and last names are sent along with the
        // password.
        DatabaseHelper(this).fetchUser(SharedPreferencesHelper(this).userUUID) { user ->
            ApiClient(this).updateUser(user?.firstName ?: "", user?.lastName ?: "", password) { error ->
                runOnUiThread {
                    saveButton.isEnabled = true
                    when {
                        error == null -> {
                            // Keeps the stored credential equal to the one the server now has.
                            SharedPreferencesHelper(this).savePassword(password)
                            basicDialog(getString(R.string.success), getString(R.string.password_changed)) { finish() }
                        }
                        error.code == 123 -> basicDialog(null, getString(R.string.new_password_cannot_match))
                        else -> errorDialog(error)
                    }
                }
            }
        }
    }
}
