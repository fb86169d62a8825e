/*
 * Shows one QR lock handed in through the "lock" intent extra, lets the user change its hardware
 * type, zone and unit through child picker screens, and stores the result when leaving. onCreate
 * binds the views, takes the lock and fills the fields through updateUI. Picks come back through
 * onActivityResult, which changes the shared lock field and refreshes the matching views. Back
 * press saves the lock with updateQRLock, while a confirmed discard deletes it with deleteQrLock.
 * Choosing the hardware type also decides whether the lock becomes "site" or "rentable" and
 * whether its exit switch can be used.
 */
package com.ixlatix.storagesmartentry.ui.qrscanner

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.ui.units.SelectDeviceUnitActivity
import com.ixlatix.storagesmartentry.ui.units.SelectItemActivity
import com.ixlatix.storagesmartentry.viewmodels.QRLockViewModel

class QRLockDetailActivity : AppCompatActivity() {

    companion object {
        val TAG: String = QRLockDetailActivity::class.java.simpleName
        /**
         * Request code shared by the Hardware and Zone pickers; onActivityResult tells the two
         * apart by the returned "selectType" extra.
         */
        val SELECT_ITEM = 10
        val SELECT_UNIT = 2
    }

    private lateinit var macText: EditText
    private lateinit var nameText: EditText
    private lateinit var deviceText: EditText
    private lateinit var unitText: EditText
    private lateinit var zoneText: EditText
    private lateinit var accessSwitch: SwitchCompat
    private lateinit var discardButton: TextView


    private lateinit var isExitSwitch: SwitchCompat

    /**
     * Assigned only in onCreate from a non-null "lock" extra, so the activity must be started with
     * one, or the first access in updateUI throws UninitializedPropertyAccessException.
     */
    private lateinit var lock: QRLock

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrlock_detail)

        // Must run before updateUI, which writes into the views bound here.
        setViews()
        val intent: Intent? = intent
        if (intent != null && intent.hasExtra("lock")) {
            val priLock = intent.getParcelableExtra<QRLock>("lock")

            priLock?.let {
                lock = priLock
            }
        }

        updateUI()
    }

    override fun onBackPressed() {
        // Writes every change made on this screen back to the database before leaving.
        DatabaseHelper(this).updateQRLock(lock)

        super.onBackPressed()
    }

    private fun setViews(){
        macText = findViewById(R.id.mac_edit_text)
        nameText = findViewById(R.id.name_edit_text)
        deviceText = findViewById(R.id.device_edit_text)
        unitText = findViewById(R.id.unit_edit_text)
        zoneText = findViewById(R.id.zone_edit_text)
        accessSwitch = findViewById(R.id.access_switch)
        discardButton= findViewById(R.id.discard)
        isExitSwitch = findViewById(R.id.is_exit_switch)

        // TYPE_NULL keeps the soft keyboard closed, so a tap on the field only opens the picker.
        deviceText.inputType = InputType.TYPE_NULL
        deviceText.setOnClickListener{
            selectItemTapped("Hardware")
        }

        unitText.inputType = InputType.TYPE_NULL
        unitText.setOnClickListener{
            clickEditUnit()
        }

        zoneText.inputType = InputType.TYPE_NULL
        zoneText.setOnClickListener{
            selectItemTapped("Zone")
        }

        discardButton.setOnClickListener{ discardTapped() }

        // Also fires when code sets isChecked, so the forced false in onActivityResult clears
        // lock.isExit as well.
        isExitSwitch.setOnCheckedChangeListener{ _, isChecked ->
            lock.isExit = isChecked
        }
    }

    private fun updateUI(){
        macText.setText(lock.mac)
        nameText.setText(lock.name)

        // Built from the current lock to turn its type into the text shown in the device field.
        val qrViewModel = QRLockViewModel(lock, this)

        deviceText.setText(qrViewModel.getDeviceType())
        unitText.setText(lock.unitName)
        zoneText.setText(lock.zoneName)

        // accessSwitchChecked returns true whatever the lock holds, so the access switch starts
        // on.
        accessSwitch.isChecked = accessSwitchChecked()

        // Only "site" locks can be marked as exits.
        isExitSwitch.isEnabled = lock.accessType == "site"
        isExitSwitch.isChecked = lock.isExit
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks leave the lock and the views unchanged.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                SELECT_ITEM -> {
                    if (data != null && data.hasExtra("selectType")) {
                        val selectType = data.getStringExtra("selectType")
                        if (selectType.equals("Hardware")) {
                            if (data.hasExtra("selectedType")) {
                                val selectedType = data.getStringExtra("selectedType") ?: ""
                                Log.d(TAG, "SELECTED TYPE: $selectedType")
                                lock.type = selectedType

                                val qrViewModel = QRLockViewModel(lock, this)

                                deviceText.setText(qrViewModel.getDeviceType())

                                // Compared against localized strings. For a padlock the exit and
                                // access switches go off, so isExit becomes false and accessType
                                // "rentable". Any unlisted type turns access on, giving "site",
                                // and keeps the current exit state.
                                when (qrViewModel.getDeviceType()) {
                                    getString(R.string.unit), getString(R.string.padlock), getString(R.string.alarm), getString(R.string.repeater), getString(R.string.temperature), getString(R.string.sample), getString(R.string.demo) -> {
                                        isExitSwitch.isChecked = false
                                        isExitSwitch.isEnabled = false
                                        accessSwitch.isChecked = false
                                    }
                                    else -> {
                                        isExitSwitch.isEnabled = true
                                        accessSwitch.isChecked = true
                                    }
                                }

                                // Defaults to "rentable" and switches to "site" only when the
                                // access switch was turned on just above.
                                lock.accessType = "rentable"
                                if (accessSwitch.isChecked){
                                    lock.accessType = "site"
                                }

                            }
                        } else if (selectType.equals("Zone")) {
                            if (data.hasExtra("selectedZoneName") && data.hasExtra("selectedZoneUUID")) {
                                // The upload carries the zone by its uuid and name.
                                zoneText.setText(data.getStringExtra("selectedZoneName"))
                                // Missing values are stored as empty strings, not null.
                                lock.zoneUUID = data.getStringExtra("selectedZoneUUID") ?: ""
                                lock.zoneName = data.getStringExtra("selectedZoneName") ?: ""
                            }
                        }
                    }
                }
                SELECT_UNIT -> {
                    if (data != null && data.hasExtra("selectedUnit")) {
                        val selectedUnit = data.getStringExtra("selectedUnit")
                        unitText.setText(selectedUnit)

                        // The field shows the returned text even when it is null, but
                        // lock.unitName changes only for a non-null value.
                        selectedUnit?.let {
                            lock.unitName = selectedUnit
                        }
                    }
                }
                else -> {
                    Log.d(TAG, "Unhandled request code $requestCode")
                }
            }
        }
    }

    /**
     * The type sent here comes back under the same "selectType" key and routes the result in
     * onActivityResult.
     */
    fun selectItemTapped(type: String) {
        val intent = Intent(this, SelectItemActivity::class.java)
        intent.putExtra("selectType", type)
        this.startActivityForResult(intent, SELECT_ITEM)
    }

    fun clickEditUnit() {
        // The chosen unit comes back under "selectedUnit" with request code SELECT_UNIT.
        val intent = Intent(this@QRLockDetailActivity, SelectDeviceUnitActivity::class.java)
        this@QRLockDetailActivity.startActivityForResult(intent, SELECT_UNIT)
    }

    private fun discardTapped() {
        AlertDialog.Builder(this)
            .setMessage(R.string.discard_unit_confirm)
            .setPositiveButton(R.string.discard){ _, _ ->
                // Remove the lock from the qr lock database table
                DatabaseHelper(this).deleteQrLock(lock)
                // finish does not go through onBackPressed, so the deleted lock is not saved again
                // by updateQRLock.
                finish()
            }
            .setNegativeButton(R.string.cancel){ _, _ ->
            }
            .create()
            .show()
    }

    /**
     * Gives true for every lock, so updateUI always shows access as granted.
     */
    private fun accessSwitchChecked(): Boolean {
        return true
    }

}
