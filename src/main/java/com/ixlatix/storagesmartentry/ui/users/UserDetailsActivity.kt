/*
 * Shows one user's name, initials and phone on a screen tinted with the main colour, and lets the
 * operator open that user's activity, open their units, or stop sharing with them. onCreate reads
 * the SEUser from the launching intent. setViews then binds the views and fills the labels, and
 * setListeners wires three clicks to actions. Removal asks for confirmation first: in demo mode it
 * deletes the local demo user, otherwise it deletes each of the user's shares through the server,
 * refreshes shares by user and closes the screen.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.ui.activity.ActivityActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsForUserActivity

class UserDetailsActivity : AppCompatActivity() {

    private lateinit var mainLayout: RelativeLayout
    private lateinit var initialsLabel: TextView
    private lateinit var titleLabel: TextView
    private lateinit var contactLabel: TextView
    private lateinit var unitsLabel: TextView
    private lateinit var activityLabel: TextView
    private lateinit var removeUserBtn: TextView

    private lateinit var unitsLayout: LinearLayout
    private lateinit var activityLayout: LinearLayout

    /**
     * Set once in onCreate from the "user" extra and read by every later method, so the screen
     * cannot work without that extra.
     */
    private lateinit var user: SEUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)

        intent?.let {
            // The !! makes a missing or null "user" extra throw here, before any view is touched.
            user = it.getParcelableExtra<SEUser>("user")!!
        }

        // Order matters: setListeners attaches to layouts that setViews assigns, and reading an
        // unassigned lateinit field throws.
        setViews()
        setListeners()
    }

    private fun setViews() {
        mainLayout = findViewById(R.id.main_layout)
        mainLayout.setBackgroundColor(getMainColor())

        titleLabel = findViewById(R.id.title)
        titleLabel.text = user.fullName
        initialsLabel = findViewById(R.id.initials)
        initialsLabel.text = user.initials
        contactLabel = findViewById(R.id.contact_view)
        contactLabel.text = user.phone
        unitsLabel = findViewById(R.id.units_view)
        activityLabel = findViewById(R.id.activity_view)
        removeUserBtn = findViewById(R.id.remove_user)

        unitsLayout = findViewById(R.id.units_layout)
        activityLayout = findViewById(R.id.activity_layout)
    }

    fun setListeners() {
        activityLayout.setOnClickListener {
            showActivity()
        }

        unitsLayout.setOnClickListener {
            showUnits()
        }

        removeUserBtn.setOnClickListener {
            removeUserDialog()
        }
    }

    private fun showActivity() {
        val intent = Intent(this, ActivityActivity::class.java)
        // The "type" extra tells ActivityActivity to list entries for a user, who is identified by
        // userUUID.
        intent.putExtra("type", "user")
        intent.putExtra("userUUID", user.uuid)
        startActivity(intent)
    }

    private fun showUnits() {
        val intent = Intent(this, UnitsForUserActivity::class.java)
        // Passes identity and contact fields as separate extras rather than the parcelable user.
        intent.putExtra("userUUID", user.uuid)
        intent.putExtra("email", user.email)
        intent.putExtra("phone", user.phone)
        intent.putExtra("username", user.nameString())
        startActivity(intent)
    }

    private fun removeUserDialog() {
        val message = "${getString(R.string.stop_sharing_confirm_multiple)} ${user.nameString()}?"
        val removeDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, { dialog, _ ->
                    if (SharedPreferencesHelper(this).demoMode){
                        // In demo mode with a null uuid nothing is deleted and the screen stays
                        // open, though the dialog is still dismissed below.
                        user.uuid?.let {
                            DatabaseHelper(this).deleteDemoModeUser(it)
                            finish()
                        }
                    }else{
                        // Outside demo mode the screen is closed later, from the fetch callback,
                        // not here.
                        removeAllSharesForCurrentUser()
                    }
                    dialog.dismiss()
                })
                .setNegativeButton(R.string.no, { dialog, _ ->
                    dialog.dismiss()
                })
                .create()
        removeDialog.show()
    }

    private fun removeAllSharesForCurrentUser() {
        user.uuid?.let {
            if (SharedPreferencesHelper(this).demoMode){
                DatabaseHelper(this).deleteDemoModeUser(it)
            }else{
                // Shares are delivered to a callback; if the uuid is null, none of this runs.
                DatabaseHelper(this).fetchSharesForUser(it, { shares ->
                    shares?.forEach {
                        removeShare(it)
                    }
                    // Refresh the shares list from the server, then leave the screen
                    runOnUiThread {
                        ApiClient(this).sharesByUser()
                        // Called once the delete requests have been started, without waiting for
                        // their callbacks.
                        finish()
                    }
                })
            }
        }
    }

    private fun removeShare(share: SEShare) {
        // Demo mode deletes only the local row, while normal mode asks the server to delete the
        // share by unit UUID, email and phone.
        if (SharedPreferencesHelper(this).demoMode){
            DatabaseHelper(this).deleteShare(share)
        }else{
            ApiClient(this).deleteShare(share.unitUUID, user.email, user.phone, {
                // A non-null callback value is treated as an error and shown on the UI thread, and
                // null means the delete succeeded.
                if (it != null) {
                    runOnUiThread { errorDialog(it) }
                }
            })
        }
    }

}
