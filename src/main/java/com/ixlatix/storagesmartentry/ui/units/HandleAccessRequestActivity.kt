/*
 * Shows the message passed in the launching intent and lets the user approve or deny it. Approving
 * sends the intent's unit UUID to ApiClient.shareWithManager behind a spinner the user cannot
 * cancel. On success the screen switches to a done state. Denying, or tapping the relabelled
 * button afterwards, closes the activity.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog

/**
 * Lets the user approve or deny sharing a unit with the site.
 */
class HandleAccessRequestActivity : AppCompatActivity() {

    private lateinit var titleTextView: TextView
    private lateinit var approveButton: TextView
    private lateinit var denyButton: TextView

    private var dialog: KProgressHUD? = null
    /**
     * Null when the intent has no "unitUUID" extra, in which case approving does nothing.
     */
    private var unitUUID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_access_request)

        // The views must be looked up before the listeners are attached and before the intent text
        // is applied, because both use lateinit views that would throw if still unassigned.
        setViews()
        setListeners()

        intent?.let {
            titleTextView.text = it.getStringExtra("message")
            unitUUID = it.getStringExtra("unitUUID")
        }
    }

    private fun setViews() {
        titleTextView = findViewById(R.id.title_tv)
        approveButton = findViewById(R.id.approve_button)
        denyButton = findViewById(R.id.deny_button)
    }

    private fun setListeners() {
        approveButton.setOnClickListener { approveTapped() }
        denyButton.setOnClickListener { denyTapped() }
    }

    // MARK: Actions

    private fun approveTapped() {
        shareUnit()
    }

    private fun denyTapped() {
        finish()
    }

    // MARK: Loading

    private fun showLoading() {
        // Not cancellable, so the spinner stays up until hideLoading runs after the request
        // returns.
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .show()
    }

    private fun hideLoading() {
        // runOnUiThread runs the block at once when already on the UI thread, as it is when called
        // from shareUnit's callback.
        runOnUiThread {
            dialog?.dismiss()
        }
    }

    // MARK: Unit Sharing

    private fun shareUnit() {
        unitUUID?.let {
            this.showLoading()
            ApiClient(this).shareWithManager(listOf(it)) { seError ->
                runOnUiThread {
                    hideLoading()
                    // On error the approve screen is left in place, so the user can tap approve
                    // again to retry.
                    seError?.let {
                        errorDialog(it)
                        return@runOnUiThread
                    }
                    unitShared()
                }
            }
        }
    }

    private fun unitShared() {
        titleTextView.text = getString(R.string.unit_shared_with_site)
        approveButton.visibility = View.GONE
        // The deny button keeps its finish() listener, so after success it works as a close button
        // labelled done.
        denyButton.text = getString(R.string.done)
    }
}
