/*
 * Shows the fob and assigned user for a MAC address passed in the launching intent, and lets staff
 * detach that user. onCreate binds the views, the adapter and the remove listener before calling
 * fobLookup, because updateUI writes into those lateinit fields. The lookup response is parsed on
 * the UI thread into the fob name, a contact line and a list of unit names for the adapter. The
 * fob and user UUIDs captured by updateUI feed the remove confirmation, and a successful removal
 * repeats the lookup for the same mac to refresh the screen.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getDataJSONFromServerJSONString
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonArray
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonObject
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.views.ScanDeviceCell
import org.json.JSONObject

class FobLookupActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<String>, DataBinder<String> {

    private lateinit var fobName: TextView
    private lateinit var userName: TextView
    private lateinit var userPhone: TextView
    private lateinit var removeUser: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<String>

    /**
     * These stay null until a response supplies them, and while either UUID is null the remove
     * confirmation does nothing.
     */
    private var mac: String? = null
    private var fobUUID: String? = null
    private var userUUID: String? = null

    companion object {
        val TAG: String = FobLookupActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fob_lookup)
        setViews()
        setAdapter()
        setListeners()

        Log.d(TAG, "On Create")

        // A missing "mac" extra becomes "", which fobLookup rejects, so the layout keeps its
        // default content.
        intent?.let {
            mac = it.getStringExtra("mac") ?: ""
            fobLookup(mac ?: "")
        }
    }

    private fun setViews() {
        fobName = findViewById(R.id.name)
        userName = findViewById(R.id.user_name)
        userPhone = findViewById(R.id.user_phone)
        removeUser = findViewById(R.id.remove_user)
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setListeners() {
        removeUser.setOnClickListener {
            removeUserTapped()
        }
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(emptyList(), this, R.layout.scan_device_cell, this)
        recyclerView.adapter = adapter
    }

    private fun fobLookup(mac: String) {
        // An empty MAC returns before any request is made.
        if (mac == "") return

        ApiClient(this).fobLookup(mac) { error: SEError?, value: String? ->
            if (error != null) {
                errorDialog(error)
            } else if (value != null) {
                // View updates are posted to the main thread, since the fields below are touched
                // only inside this block.
                runOnUiThread {
                    // If no data object can be pulled from the server string, no view changes, but
                    // the raw value is still logged.
                    value.getDataJSONFromServerJSONString()?.let { json ->
                        updateUI(json)
                    }
                    Log.d(TAG, value)
                }
            }
        }
    }

    private fun updateUI(json: JSONObject) {
        try {
            json.getOptionalJsonObject("fob")?.let { fobObj ->
                fobName.text = fobObj.getOptionalString("name")
                fobUUID = fobObj.getOptionalString("uuid")
            }

            // When the response has no user object, the user text, remove button and unit list
            // keep whatever they showed before.
            json.getOptionalJsonObject("user")?.let { userObj ->
                userUUID = userObj.getOptionalString("uuid")
                // Missing parts become empty, so firstName "Ann" alone gives "Ann " and both
                // missing give " ", which the space-stripped check below treats as unassigned.
                val name = "${userObj.getOptionalString("firstName") ?: ""} ${userObj.getOptionalString("lastName") ?: ""}"
                if (name.replace(" ", "") == "") {
                    userName.text = getString(R.string.not_assigned)
                    userPhone.text = ""
                    removeUser.visibility = View.GONE
                } else {
                    userName.text = name
                    removeUser.visibility = View.VISIBLE
                    // Prefer the e-mail address; fall back to the phone number
                    val email = userObj.getOptionalString("email") ?: ""
                    val phone = userObj.getOptionalString("phoneNumber") ?: ""
                    if (email == "") {
                        userPhone.text = phone
                    } else {
                        userPhone.text = email
                    }
                }

                // Each unit's name is read in array order, and a missing name becomes "" and is
                // dropped by the filter, so [{"name":"A1"},{}] shows only A1.
                userObj.getOptionalJsonArray("units")?.let { units ->
                    val unitList = mutableListOf<String>()
                    for ( i in 0 until units.length()) {
                        val unitJson = units.getJSONObject(i)
                        val unitName = unitJson.getOptionalString("name") ?: ""
                        unitList.add(unitName)
                    }
                    adapter.setItems(unitList.filter { it != ""})
                } ?: run {
                    adapter.setItems(emptyList())
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "Exception: $e")
        }
    }

    private fun removeUserTapped() {
        AlertDialog.Builder(this)
            .setTitle(R.string.remove_user)
            .setMessage(R.string.remove_user_message)
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .setPositiveButton(R.string.remove) { _, _ ->
                fobUUID?.let { fobUUID ->
                    userUUID?.let { userUUID ->
                        removeFob(fobUUID, userUUID)
                    }
                }
            }.create().show()
    }

    private fun removeFob(fobUUID: String, userUUID: String) {
        ApiClient(this).supportRemoveFob(fobUUID, userUUID) { error: SEError? ->
            if (error != null) {
                errorDialog(error)
            } else {
                // On success the same lookup runs again, so the screen reflects the server's
                // updated fob record.
                fobLookup(mac ?: "")
            }
        }
    }

    // region Adapter
    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<String>, item: String, position: Int?) {
        // Only ScanDeviceCell rows are filled, and the detail and signal views are hidden because
        // each item is just a unit name.
        val cell = holder.cell
        if (cell is ScanDeviceCell) {

            cell.name.text = item
            cell.detail.visibility = View.GONE
            cell.signalStrength.visibility = View.GONE
            cell.signalStrengthLabel.visibility = View.GONE
        }
    }

    /**
     * Tapping a unit row has no effect.
     */
    override fun onItemClick(item: String, position: Int?) {

    }
    // endregion
}
