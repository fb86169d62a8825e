package com.ixlatix.storagesmartentry.ui.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.MainActivity

/**
 * The launcher. Logout, the local notifications and the slice all open this screen: a stored
 * session goes on to the main screen, anything else to the login screen.
 */
class LoginValidateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPrefs = SharedPreferencesHelper(this)
        val loggedIn = sharedPrefs.getLoggedIn() && !sharedPrefs.getToken().isNullOrEmpty()
        val intent = if (loggedIn) {
            Intent(this, MainActivity::class.java).putExtra("shouldLoad", false)
        } else {
            Intent(this, LoginActivity::class.java)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
