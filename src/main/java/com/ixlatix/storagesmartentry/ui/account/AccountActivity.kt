/*
 * Shows the signed-in user's account as a one-section list where first and last name can be edited
 * and saved, biometric login can be switched on or off, and password and advanced settings screens
 * can be opened. onCreate prepares the RecyclerView, then loads the user from the local database
 * by the UUID kept in shared preferences; that callback builds rows and attaches a
 * SectionedAdapter on the UI thread. The activity is the adapter's data source and delegate, and
 * every callback finds its row by comparing titles with string resources. Rows must be built
 * before the adapter is attached, since every callback indexes into rows.
 */
package com.ixlatix.storagesmartentry.ui.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.more.AdvancedAccountSettingsActivity
import com.ixlatix.storagesmartentry.views.AccessoryTappedDelegate
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.NextCell
import com.ixlatix.storagesmartentry.views.SwitchCell
import java.util.concurrent.Executor

class AccountActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, DetailCellDelegate, SwitchCell.SwitchCellDelegate, AccessoryTappedDelegate {

    private lateinit var user: SEUser
    private lateinit var recyclerView: RecyclerView
    /**
     * View type ids returned by viewType and matched in viewHolder to pick the cell layout.
     */
    private var DETAIL_CELL: Int = 0
    private var BASIC_CELL: Int = 1
    private var SWITCH_CELL: Int = 2
    /**
     * Stays empty until setUser's callback fills it. Rows are told apart only by title, so two
     * rows with the same title would bind and react the same way.
     */
    private var rows: MutableList<DetailObject> = mutableListOf()

    companion object {

        private val TAG = AccountActivity::class.java.simpleName

        fun newInstance(): AccountActivity {
            return AccountActivity()
        }

        // Returns the class's simple name, which is also the tag used for logging in saveTapped.
        fun getTAG(): String {
            return TAG
        }
    }

    /**
     * These three are assigned only inside authenticate, so they must not be read before the
     * switch has been turned on.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var executor: Executor
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        setViews()
        setUser()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 120 matches the advanced settings launch in itemTapped. When that screen returns
        // OK, this screen passes the same data back to its own caller and closes. Any other result
        // leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 120) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
    }

    /**
     * Clients get first name, last name, email and phone; everyone else also gets a role row.
     * Optional rows are then inserted or appended, and advanced settings always comes last.
     */
    private fun setRows() {
        val userType = SharedPreferencesHelper(this).userType.name.replace("_","")
        if (PermissionHelper(this).isClient()) {

            rows = mutableListOf(
                    DetailObject(getString(R.string.first_name), true, user.firstName),
                    DetailObject(getString(R.string.last_name), true, user.lastName),
                    DetailObject(getString(R.string.email), false, user.email),
                    DetailObject(getString(R.string.phone), false, user.phone, InputType.TYPE_CLASS_PHONE)
            )
        } else {
            rows = mutableListOf(
                    DetailObject(getString(R.string.first_name), true, user.firstName),
                    DetailObject(getString(R.string.last_name), true, user.lastName),
                    DetailObject(getString(R.string.email), false, user.email),
                    DetailObject(getString(R.string.phone), false, user.phone, InputType.TYPE_CLASS_PHONE),
                    DetailObject(getString(R.string.role), false, SharedPreferencesHelper(this).roleName)
            )
        }
        if (canAuthenticate()) {
            // Index 4 is just after phone, so it is the last of a client's four rows but sits
            // before role otherwise. For example, a non-client with biometrics and an empty login
            // URL gets eight rows: first, last, email, phone, biometric, role, change password,
            // advanced settings.
            rows.add(4,DetailObject(getString(R.string.enable_biometric_login), false, ""))
        }
        // The change password row is added only when the stored login URL equals the empty string.
        if (SharedPreferencesHelper(this).loginUrl == "") {
            rows.add(DetailObject(getString(R.string.change_password), false, ""))
        }
        rows.add(DetailObject(getString(R.string.advanced_settings), false, ""))
    }

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.count()
    }

    /**
     * The title alone picks the cell type, so renaming one of these string resources changes the
     * cell without any other edit.
     */
    override fun viewType(indexPath: IndexPath): Int {
        val title = rows[indexPath.row].title
        return when (title) {
            getString(R.string.enable_biometric_login) -> SWITCH_CELL
            getString(R.string.change_password) -> BASIC_CELL
            getString(R.string.advanced_settings) -> BASIC_CELL
            else -> DETAIL_CELL
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == SWITCH_CELL) {
            val view = inflater.inflate(R.layout.switch_cell, parent, false)
            SwitchCell(view)
        } else if (viewType == BASIC_CELL) {
            val view = inflater.inflate(R.layout.next_cell, parent, false)
            NextCell(view)
        } else {
            val view = inflater.inflate(R.layout.detail_cell, parent, false)
            DetailCell(view)
        }
    }

    /**
     * Each branch casts with as?, so a holder of the wrong type is skipped without binding. The
     * switch state comes from hasStoredPassword, and the row title is handed over as the key later
     * passed to switchValueChanged.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val title = rows[indexPath.row].title
            if (title == getString(R.string.change_password) || title == getString(R.string.advanced_settings)) {
                (holder as? NextCell)?.apply {
                    textView.text = rows[indexPath.row].title
                }
            } else if (title == getString(R.string.enable_biometric_login)) {
                (holder as? SwitchCell)?.apply {
                    val object1 = rows[indexPath.row]
                    textView.text = object1.title
                    setup(SharedPreferencesHelper(this@AccountActivity).hasStoredPassword)
                    setDelegate(this@AccountActivity, object1.title)
                }
            } else {
                (holder as? DetailCell)?.apply {
                    // Only phone and email get the info accessory, and its taps are routed to
                    // accessoryTapped. Other detail rows get no accessory and no accessory
                    // delegate.
                    if (title == getString(R.string.phone) || title == getString(R.string.email)) {
                        setAccessoryType(AccessoryType.Info, indexPath, this@AccountActivity)
                    } else {
                        setAccessoryType(AccessoryType.None, indexPath, null)
                    }
                    setup(rows[indexPath.row], this@AccountActivity)
                }
            }
    }

    /**
     * If no user is found, nothing else runs: rows stay empty and no adapter is set. setRows runs
     * on the callback's thread, and only attaching the adapter is moved to the UI thread.
     */
    private fun setUser() {
        DatabaseHelper(this).fetchUser(SharedPreferencesHelper(this).userUUID) {
            if (it !== null) {
                user = it
                setRows()
                runOnUiThread {
                    setupRecyclerView()
                }
            }
        }
    }

    /**
     * The activity implements both AdapterDataSource and AdapterDelegate, and it is handed to the
     * adapter in the constructor and again through setDelegate.
     */
    private fun setupRecyclerView() {
        val adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.adapter = adapter
    }

    override fun itemTapped(indexPath: IndexPath) {
        val title = rows[indexPath.row].title
        // Change password is opened without waiting for a result. Advanced settings uses code 120
        // so that onActivityResult can close this screen when it reports OK.
        if (title == getString(R.string.change_password)) {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        } else if (title == getString(R.string.advanced_settings)) {
            startActivityForResult(Intent(this, AdvancedAccountSettingsActivity::class.java), 120)
        }
    }

    override fun saveTapped(title: String, value: String) {

        // Only first and last name saves reach the server. Saves under any other title are just
        // logged.
        if (title == getString(R.string.first_name)) {
            updateUser(firstName = value, lastName = null)
        } else if (title == getString(R.string.last_name)) {
            updateUser(firstName = null, lastName = value)
        }

        Log.d(TAG, title)
        Log.d(TAG, value)
    }

    override fun switchValueChanged(key: String, value: Boolean, indexPath: IndexPath?) {
        Log.d("ACCOUNT", "SWITCH VALUE CHANGED. Key: $key Value: $value")
        // Turning the switch on does not set the flag directly. The flag is set only by the
        // prompt's callbacks, whereas turning it off clears it at once.
        if (value) {
            authenticate()
        } else {
            SharedPreferencesHelper(this).hasStoredPassword = false
        }
    }

    private fun authenticate() {

        // The main executor makes the callbacks run on the UI thread, which is why they can touch
        // the adapter directly.
        executor = ContextCompat.getMainExecutor(this)

        val callback = object : BiometricPrompt.AuthenticationCallback() {
            // fail
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                // On error, such as the user pressing the cancel button, the flag is cleared and
                // the list is redrawn so the switch shows off again.
                super.onAuthenticationError(errorCode, errString)
                SharedPreferencesHelper(applicationContext).hasStoredPassword = false
                recyclerView.adapter?.notifyDataSetChanged()
            }
            // success
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                SharedPreferencesHelper(applicationContext).hasStoredPassword = true
                recyclerView.adapter?.notifyDataSetChanged()
            }
            // BiometricPrompt reports each rejected attempt here while the prompt stays open. Each
            // one clears the flag, so only a later success turns it back on.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                SharedPreferencesHelper(applicationContext).hasStoredPassword = false
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }

        biometricPrompt = BiometricPrompt(this, executor, callback)

        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.log_in_for) + " " + getString(R.string.app_name))
                .setSubtitle(getString(R.string.confirm_using_biometrics))
                .setNegativeButtonText(getString(R.string.cancel))
                .build()

        // The call returns at once, and the outcome arrives later through the callback above.
        biometricPrompt.authenticate(promptInfo)

    }

    private fun canAuthenticate(): Boolean {
        // This uses the no-argument canAuthenticate, and anything other than BIOMETRIC_SUCCESS
        // keeps the biometric row out of the list.
        val canAuthenticate = BiometricManager.from(this).canAuthenticate()
        return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun updateUser(firstName: String?, lastName: String?) {

        // A null argument keeps the user's current value, so each save sends both names with only
        // one of them changed; the changed one is kept in user for the next save. Errors from the
        // request are shown in a dialog.
        firstName?.let { user.firstName = it }
        lastName?.let { user.lastName = it }
        // The request carries both names from user; a non-null result is treated as an error.
        ApiClient(this).updateUser(user.firstName, user.lastName, null) {
            if (it !== null) {
                errorDialog(it)
            }
        }
    }

    /**
     * The OK button's listener is empty, so pressing it only dismisses the dialog.
     */
    private fun dialogWithMessage(message: String) {
        val dialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
        dialog.show()
    }

    override fun accessoryTapped(indexPath: IndexPath) {
        val title = rows[indexPath.row].title
        // These messages are shown only for the phone and email rows, the only ones that get the
        // info accessory in bindData.
        if (title == getString(R.string.phone)) {
            dialogWithMessage(getString(R.string.update_phone_message))
        } else if (title == getString(R.string.email)) {
            dialogWithMessage(getString(R.string.update_email_message))
        }
    }
}
