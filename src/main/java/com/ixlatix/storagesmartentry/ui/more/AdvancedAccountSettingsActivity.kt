/*
 * Shows advanced account settings as a one-row list through SectionedAdapter, with this activity
 * acting as both its data source and its tap delegate. Tapping the remove-account row loads the
 * selected site. It then opens a move-out dialog for clients at sites with move-out enabled, or
 * otherwise a chain of confirm and contact dialogs that ends in a call to the site. Placing the
 * call needs CALL_PHONE; when that permission is missing, the number waits in phoneNumber under
 * request code 100 and onRequestPermissionsResult dials it once granted. Confirming move-out
 * finishes the activity with RESULT_OK, plus the unit's uuid when there is exactly one unit.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.extensions.toast
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.NextCell

class AdvancedAccountSettingsActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {

    private lateinit var recyclerView: RecyclerView
    /**
     * Row labels. itemTapped finds the tapped row by comparing its label with the string resource,
     * so each label must be distinct.
     */
    private lateinit var rows: List<String>
    private lateinit var adapter: SectionedAdapter

    // number waiting for the call permission to be granted
    private var phoneNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced_account_settings)

        // view setup
        setViews()

        // set rows
        setRows()

        // adapter setup
        setAdapter()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 100 matches the request made in call, and other codes are ignored here. An empty
        // result array, as when the request is interrupted, counts as denied and shows the toast.
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The pending number already has its tel: prefix, so it is passed back to call
                // unchanged. call then clears it, or stores it again if permission is still
                // missing.
                this.phoneNumber?.let { num -> call(num) }
            } else {
                toast(getString(R.string.phone_permission_denied))
            }
        }
    }

    private fun setViews(){
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setRows(){
        rows = listOf(getString(R.string.remove_user_account))
    }

    private fun setAdapter(){
        adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun callSite() {
        val siteNumber = SiteHelper.number
        siteNumber?.let {
            // ACTION_CALL needs a URI, so the tel: scheme is added in front of the number. When
            // the site has no number, nothing happens.
            call("tel:" + siteNumber)
        }
    }

    private fun call(number: String) {
        // Cleared first so that a number left from an earlier request is not dialed later. It is
        // set again only when a new permission request is made.
        this.phoneNumber = null
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse(number)))
        } else {
            this.phoneNumber = number
            requestPermission(Manifest.permission.CALL_PHONE, 100)
        }
    }

    private fun requestPermission(permission: String, requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
    }

    private fun navigateToUnitDetail() {
        val helper = DatabaseHelper(this)

        // With exactly one unit, the caller gets its uuid under "unitUUID". With zero or several
        // units, it gets RESULT_OK and no data.
        helper.fetchUnits { units ->
            if (units.size == 1) {
                val dataIntent = Intent()
                dataIntent.putExtra("unitUUID", units.first().unit.uuid)
                setResult(Activity.RESULT_OK, dataIntent)
            } else {
                setResult(Activity.RESULT_OK)
            }

            finish()
        }
    }

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.next_cell, parent, false)
        return NextCell(itemView)
    }

    /**
     * A holder that is not a NextCell is left unbound by the safe cast.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? NextCell)?.textView?.text = rows[indexPath.row]
    }

    override fun itemTapped(indexPath: IndexPath) {
        indexPath.row.let {

            val selectedRow = rows[it]

            if (selectedRow == getString(R.string.remove_user_account)){
                // The site arrives in a callback, so the choice of dialog is posted to the UI
                // thread before anything is shown.
                SiteHelper.selectedSite(this) { site ->
                    this@AdvancedAccountSettingsActivity.runOnUiThread {
                        // Move-out is offered only when the site's move-out flag and the client
                        // check both pass. Otherwise the user goes straight to the removal
                        // confirmation.
                        if (site.moveOutFeatureEnabled && PermissionHelper(this).isClient()) {
                            moveOutDialog()
                        } else {
                            removeUserAccountConfirmDialog()
                        }
                    }
                }
            }
        }
    }

    private fun moveOutDialog() {
        // Declining move-out does not close the flow; it falls through to the ordinary removal
        // confirmation.
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.move_out_confirm)
            .setPositiveButton(R.string.yes, { _, _ ->
                navigateToUnitDetail()
            })
            .setNegativeButton(R.string.no, { _, _ ->
                removeUserAccountConfirmDialog()
            })
            .create()

        dialog.show()
    }

    private fun removeUserAccountConfirmDialog() {
        // Confirming only leads on to the contact-site dialog, so the account is not removed in
        // this activity. Choosing No just dismisses the dialog.
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.remove_user_account_confirm)
            .setPositiveButton(R.string.yes, { _, _ ->
                contactSiteDialog()
            })
            .setNegativeButton(R.string.no, { _, _ ->

            })
            .create()

        dialog.show()
    }

    private fun contactSiteDialog() {
        // The front-desk button starts the call flow through callSite, and Cancel only dismisses
        // the dialog.
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.contact_site_remove_user_account)
            .setPositiveButton(R.string.call_front_desk, { _, _ ->
                callSite()
            })
            .setNegativeButton(R.string.cancel, { _, _ ->
            })
            .create()

        dialog.show()
    }
}
