/*
 * Lets the user type a PIN and open the lock of one storage unit, either locally through
 * NokeDeviceController or remotely through ApiClient. onCreate looks up the unit named by the
 * "unitUUID" extra, keeps its first device and then observes that device's database record, so the
 * unlock button follows its connection state. Both unlock actions read the PIN and the latest
 * device held in the device field, and do nothing while either is empty or missing.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.chaos.view.PinView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.views.ConnectionStateButton

class EnterPinUnlockActivity: AppCompatActivity() {

    private lateinit var enterPinView: PinView
    private lateinit var unlockButton: ConnectionStateButton
    private lateinit var remoteUnlockButton: Button

    /**
     * Null until the lookup in onCreate finishes, then replaced by each observed change; both
     * unlock actions return early while it is null.
     */
    private var device: PersistedNokeDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_pin_unlock)

        setViews()
        setListeners()

        // Without this extra, or without a device for the unit, device stays null and both buttons
        // stay inert.
        intent?.getStringExtra("unitUUID")?.let { unitUUID ->
            val dbHelper = DatabaseHelper(this)
            dbHelper.fetchUnitByUUID(unitUUID) { unitAndDevices ->
                unitAndDevices?.getFirstDevice(this)?.let { nokeDevice ->
                    this.device = nokeDevice
                    updateUI(nokeDevice)
                    observeDevice(nokeDevice.uuid)
                }
            }
        }
    }

    private fun setViews(){
        enterPinView = findViewById(R.id.pin_view)
        unlockButton = findViewById(R.id.unlock_button)
        remoteUnlockButton = findViewById(R.id.remote_unlock_button)
    }

    private fun setListeners(){

        unlockButton.setOnClickListener {
            unlock()
        }

        remoteUnlockButton .setOnClickListener {
            remoteUnlock()
        }
    }

    private fun observeDevice(uuid: String){
        val helper = DatabaseHelper(this)
        helper.observeDeviceWithUUID(uuid) { deviceLiveData ->
            deviceLiveData?.let { liveData ->
                runOnUiThread {
                    // Tied to the activity lifecycle, so updates stop once the screen is
                    // destroyed.
                    liveData.observe(this) {
                        device = it
                        updateUI(it)
                    }
                }
            }
        }
    }

    private fun updateUI(device: PersistedNokeDevice) {
        runOnUiThread {
            // The button gets the enum's position, so reordering ConnectionState constants changes
            // what it shows.
            unlockButton.setConnectionState(device.connectionState.ordinal)
        }
    }

    private fun unlock(){
        val pin = enterPinView.text.toString()
        if (pin == ""){
            return
        }
        val device = device ?: return
        // Local unlock only works while the lock is in Bluetooth range
        if (device.connectionState == ConnectionState.Discovered){
            val controller = NokeDeviceController.getInstance(this)
            controller.clickUnlock(device.mac, this, pin = pin)
        }
    }

    private fun remoteUnlock(){
        val pin = enterPinView.text.toString()
        if (pin == ""){
            return
        }
        val device = device ?: return
        val apiClient = ApiClient(this)
        // The callback gets an error or null; only an error produces feedback here.
        apiClient.requestRemoteUnlock(device.mac, pin) {
            err-> err?.let{errorDialog(it)}
        }
    }
}
