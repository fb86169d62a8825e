/*
 * Builds a two-column grid of help topics and routes a tap to a web page, the support dialog, a
 * payment link or a detail screen. The activity is both the data source and the delegate of
 * SectionedAdapter, so the adapter reads its row count and binds cells through the methods below.
 * It also receives the callbacks of SupportDialogFragment. Every phone call goes through call,
 * which keeps the pending number in phoneNumber while CALL_PHONE is requested and retries it from
 * onRequestPermissionsResult.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.toast
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.HelpModel
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.HelpGridViewCell

class HelpAndSupportActivity : AppCompatActivity(),
    AdapterDataSource,
    AdapterDelegate,
    SupportDialogFragment.SupportDialogListener {

    /**
     * Topics shown in the grid, indexed directly by IndexPath.row; filled once by setRows and not
     * replaced afterwards.
     */
    private lateinit var rows: Array<HelpModel>
    private lateinit var recyclerView: RecyclerView
    /**
     * Number waiting on the CALL_PHONE permission result; null when no call is pending.
     */
    private var phoneNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_and_support)
        // Order matters: setAdapter uses recyclerView, and the adapter callbacks read rows, so
        // both lateinit fields must be set before the adapter is attached or they throw.
        setViews()
        setRows()
        setAdapter()
    }

    /**
     * There is only one section, so indexPath.section is never consulted and row alone indexes
     * rows.
     */
    override fun numberOfSections(): Int = 1

    override fun numberOfRows(inSection: Int): Int = rows.count()

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return HelpGridViewCell(layoutInflater.inflate(R.layout.help_cell_layout, parent, false))
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        // viewHolder only ever creates HelpGridViewCell, so other holder types are left unbound.
        when (holder) {
            is HelpGridViewCell -> holder.setup(this, rows[indexPath.row])
        }
    }

    override fun itemTapped(indexPath: IndexPath) {
        val row = rows[indexPath.row]
        // Dispatch keys on iconName, not position, so the payment tile reaches makePaymentTapped
        // under either icon name setRows gives it; any other topic, for example "key_icon", opens
        // HelpDetailActivity with its model as a parcelable extra.
        when (row.iconName) {
            "faq_icon"  -> faqsTapped()
            "contact_us_icon"  -> showSupportDialog()
            "web_icon","make_payment" -> makePaymentTapped()
            else        -> {
                val intent = Intent(this, HelpDetailActivity::class.java)
                intent.putExtra("helpModel", row)
                startActivity(intent)
            }
        }
    }

    //SupportDialogListener

    override fun faqsTapped() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(FlavorDefines.supportURL))
        startActivity(intent)
    }

    override fun submitTicketTapped() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://share.hsforms.com/FORM_ID_PLACEHOLDER"))
        startActivity(intent)
    }

    override fun callSupportTapped() {
        // Sites whose country is "AU" get a fixed number and every other site gets the flavor's
        // support number; both values already carry the "tel:" scheme.
        SiteHelper.selectedSite(this, false) { site ->
            val number = if (site.country == "AU") {
                "tel:1300000000"
            } else {
                FlavorDefines.supportNumber
            }
            call(number)
        }
    }

    override fun callFrontDeskTapped() {
        // Nothing happens when SiteHelper.number is null; unlike callSupportTapped, the "tel:"
        // scheme is added here.
        SiteHelper.number?.let {
            call("tel:$it")
        }
    }

    override fun viewTenantSupportTapped() {

    }

    private fun showSupportDialog() {
        val supportDialog = SupportDialogFragment()
        // Opened from the contact tile, so the FAQ and tenant-support buttons are hidden; FAQs
        // already have their own tile.
        supportDialog.hideTenantSupportButton = true
        supportDialog.hideFaqsButton = true
        supportDialog.delegate = this
        supportDialog.show(this.supportFragmentManager, "Support")
    }

    private fun call(number: String) {
        // Cleared first so a number left from an earlier denied request is not redialled; it is
        // stored only when permission still has to be asked for.
        phoneNumber = null
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse(number))) //Call phone
        } else {
            phoneNumber = number
            requestPermission(Manifest.permission.CALL_PHONE, CALL_PHONE_REQUEST_CODE)
        }
    }

    private fun requestPermission(permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CALL_PHONE_REQUEST_CODE) {
            // On grant, call runs again with the stored number and now passes the check; an empty
            // grantResults, as when the request is cancelled, counts as a denial and only shows a
            // toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneNumber?.let {
                    call(it)
                }
            } else {
                toast(resources.getString(R.string.phone_permission_denied))
            }
        }
    }

    //HelpAndSupportActivity

    fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setRows() {
        // canMakePayment sets both the tile's title and its icon name, and either name leads to
        // makePaymentTapped in itemTapped.
        val title = if (FlavorDefines.canMakePayment) resources.getString(R.string.make_a_payment) else resources.getString(R.string.my_pages)
        val imageName = if (FlavorDefines.canMakePayment) "make_payment" else "web_icon"

        val start = HelpModel(resources.getString(R.string.start_here), "start_here_icon",
                resources.getString(R.string.description_start_here), null)

        val openGate = HelpModel(resources.getString(R.string.open_gate), "sliding_door_icon_no_padding",
            resources.getString(R.string.description_open_gate), resources.getString(R.string.open_gate_alternate))

        val unlocking = HelpModel(resources.getString(R.string.unlocking_your_unit), "unlocked_padlock_no_padding",
            resources.getString(R.string.description_unlocking), null)

        val locking = HelpModel(resources.getString(R.string.locking_your_unit), "locked_padlock_no_padding",
            resources.getString(R.string.description_locking), null)

        val sharing = HelpModel(resources.getString(R.string.sharing_a_key), "key_icon",
            resources.getString(R.string.description_sharing), null)

        // The empty description is never shown, because this tile is handled in itemTapped before
        // the detail screen.
        val pay = HelpModel(title, imageName, "", null)

        val contactUs = HelpModel(resources.getString(R.string.contact_us), "contact_us_icon", "", null)

        // For company UUID "41" the payment tile is left out, giving six tiles instead of seven.
        rows = if (FlavorDefines.defaultCompanyUUID == "41") {
            arrayOf(start, openGate, unlocking, locking, sharing, contactUs)
        } else {
            arrayOf(start, openGate, unlocking, locking, sharing, pay, contactUs)
        }
    }

    private fun setAdapter() {
        val adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        // Two columns: seven tiles give three full rows and one tile alone; six give three full
        // rows.
        val layoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    fun makePaymentTapped() {
        SiteHelper.selectedSite(this) { site ->
            if (URLUtil.isValidUrl(site.paymentUrl)) {
                try {
                    makePaymentDialog(site.paymentUrl)
                } catch (e: Exception) {
                    this@HelpAndSupportActivity.basicDialog(getString(R.string.error), getString(R.string.online_payment_not_supported))
                }
            } else {
                this@HelpAndSupportActivity.basicDialog(getString(R.string.error), getString(R.string.online_payment_not_supported))
            }
        }
    }

    private fun makePaymentDialog(urlString: String) {
        val message = getString(R.string.opening_external_website, getString(R.string.app_name))
        // The browser opens only if the user confirms with OK; Cancel simply dismisses the dialog.
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
                }
                .setNegativeButton(R.string.cancel) { _, _ ->}
                .create()

        dialog.show()
    }

    companion object {
        val TAG = HelpAndSupportActivity::class.java.simpleName
        /**
         * Lets onRequestPermissionsResult tell the call-permission result apart from any other
         * request.
         */
        private const val CALL_PHONE_REQUEST_CODE = 100
    }
}
