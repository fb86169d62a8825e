/*
 * Shows a notice explaining why entry is refused, choosing between two messages by the "type"
 * extra of the launching intent. onCreate binds the views, reads the type, then calls setupUI, so
 * setupUI sees bound views and the final type. For "schedule" it shows the site's opening time and
 * hides the button; for "overlock" it may offer a payment button that looks up the selected site
 * and, after a confirmation dialog, opens its payment URL externally.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper

class OutOfScheduleActivity : AppCompatActivity() {
    private lateinit var makePaymentButton: TextView
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView
    /**
     * Defaults to "overlock", so a missing or null extra shows the payment-due screen.
     */
    private var type: String = "overlock"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_of_schedule)
        // Must run before setupUI, which writes to these lateinit views and would throw if they
        // were unbound.
        setViews()
        intent?.let {
            type = it.getStringExtra("type") ?: "overlock"
        }
        setupUI()
    }

    private fun setViews() {
        titleTextView = findViewById(R.id.title_tv)
        descriptionTextView = findViewById(R.id.description_tv)
        makePaymentButton = findViewById(R.id.make_payment_button)
    }

    private fun setupUI() {
        // Any other type string matches no branch, leaving the layout's default texts and button
        // visibility.
        when(type) {
            "schedule" -> {
                titleTextView.text = getString(R.string.site_closed_title)
                // If no opening time is returned the description keeps its layout text; otherwise
                // the formatted TIME value fills the closed message.
                SiteHelper.siteOpenTime(this)?.let {
                    val time = DateFormatHelper().string(it, DateFormatHelper.DateType.TIME, true, this)
                    descriptionTextView.text = getString(R.string.site_closed_message, time)
                }

                makePaymentButton.visibility = View.GONE
            }
            "overlock" -> {
                titleTextView.text = getString(R.string.payment_due)
                descriptionTextView.text = getString(R.string.unit_overlocked)

                // The button is wired only when payment is allowed, so otherwise makePaymentTapped
                // is never reached.
                if (FlavorDefines.canMakePayment) {
                    makePaymentButton.visibility = View.VISIBLE
                    makePaymentButton.setOnClickListener { makePaymentTapped() }
                } else {
                    makePaymentButton.visibility = View.GONE
                }
            }
        }
    }

    private fun makePaymentTapped() {
        // Continues in the callback once the selected site is available; an invalid paymentUrl
        // shows the same not-supported error as a failure building the dialog.
        SiteHelper.selectedSite(this) { site: SESite ->
            if(URLUtil.isValidUrl(site.paymentUrl)) {
                try {
                    makePaymentDialog(site.paymentUrl)
                } catch (e: Exception) {
                    this@OutOfScheduleActivity.basicDialog(getString(R.string.error), getString(R.string.online_payment_not_supported))
                }
            } else {
                this@OutOfScheduleActivity.basicDialog(getString(R.string.error), getString(R.string.online_payment_not_supported))
            }
        }
    }

    private fun makePaymentDialog(urlString: String){
        val message = getString(R.string.opening_external_website, getString(R.string.app_name))

        // The URL is opened only from the positive button; cancel just dismisses.
        val dialog =
            AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(R.string.ok) {_,_ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
                }
                .setNegativeButton(R.string.cancel) {_, _ -> }
                .create()
        dialog.show()
    }
}
