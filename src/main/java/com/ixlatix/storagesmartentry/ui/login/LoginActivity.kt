package com.ixlatix.storagesmartentry.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.hideKeyboard
import com.ixlatix.storagesmartentry.extensions.sanitizedPhone
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.LoginMethod
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import org.json.JSONObject

/**
 * The credential screen: e-mail or phone (by the saved login method) and password. The answer is
 * handled as FirstTimePin handles its own: the session is stored, the data and skin fetched, and
 * the user goes on to the main screen.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        val TAG: String = LoginActivity::class.java.simpleName
    }

    private lateinit var emailLayout: View
    private lateinit var phoneLayout: View
    private lateinit var emailEditText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginMethodText: TextView
    private lateinit var loginButton: Button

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

        loginMethodText.setOnClickListener { changeLoginMethod() }
        loginButton.setOnClickListener { loginTapped() }
        setUpLoginView()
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
        if ((email.isEmpty() && phone.isEmpty()) || password.isEmpty()) {
            basicDialog(null, getString(R.string.error_credentials))
            return
        }
        loginButton.isEnabled = false
        ApiClient(this).login(email, phone, countryDialCode, password) { error, jsonString ->
            runOnUiThread {
                loginButton.isEnabled = true
                loginCompletionHandler(error, jsonString, if (email.isEmpty()) phone else email, password)
            }
        }
    }

    private fun loginCompletionHandler(error: SEError?, jsonString: String, username: String, password: String) {
        if (error != null) {
            Log.d(TAG, error.code.toString())
            when (error.code) {
                -1 -> basicDialog(null, getString(R.string.no_network_message))
                100 -> basicDialog(null, getString(R.string.error_app_out_of_date))
                49, 7, 8 -> {
                    basicDialog(null, getString(R.string.error_credentials))
                    SharedPreferencesHelper(this).companyUUID = FlavorDefines.defaultCompanyUUID
                }
                else -> basicDialog(null, getString(R.string.error_credentials))
            }
            return
        }
        val sharedPrefs = SharedPreferencesHelper(this)
        sharedPrefs.username = username
        sharedPrefs.savePassword(password)
        handleLogin(jsonString)
    }

    private fun handleLogin(jsonString: String) {
        val sharedPrefs = SharedPreferencesHelper(this)
        try {
            val jsonResponse = JSONObject(jsonString)
            val data = jsonResponse.getJSONObject("data")
            sharedPrefs.userUUID = data.getString("uuid")
            sharedPrefs.loggedIn = true
            sharedPrefs.siteUUID = data.getString("defaultSiteUUID")
            sharedPrefs.companyUUID = data.getString("companyUUID")
            sharedPrefs.token = jsonResponse.getString("token")
            sharedPrefs.notificationsOn = data.getBoolean("notificationsOn")

            ApiClient(this).fetchAllData()
            ApiClient(this).fetchCompanySkin()
            DatabaseHelper(this).saveUser(SEUser.Deserializer().deserialize(data.toString()))
            DatabaseHelper(this).saveSites(SESite.Deserializer().deserializeArray(data.getString("sites"))) {
                SiteHelper.setupSiteGeofence(this)
            }
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("shouldLoad", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } catch (e: Exception) {
            Log.e(TAG, "Exception", e)
        }
    }
}
