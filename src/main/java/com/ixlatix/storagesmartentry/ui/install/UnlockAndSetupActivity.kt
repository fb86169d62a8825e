/*
 * Guides the user through unlocking one lock. It loads the stored device, watches its database
 * record, and starts a scan through `NokeDeviceController`, which also reports errors back here.
 * It has two modes chosen by the `requiredUnlocks` extra. With a non-zero value, it counts
 * Unlocked states and finishes once the count is reached. With zero, the first Unlocked state
 * clears the device's sync flag, saves it, and finishes after a 5.5 second delay. Either way the
 * result is `RESULT_OK` carrying the uuid.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.views.ConnectionStateButton
import java.util.Timer
import java.util.TimerTask

class UnlockAndSetupActivity : AppCompatActivity(), NokeDeviceController.DeviceErrorDelegate {

    private lateinit var uuid: String
    private var device: PersistedNokeDevice? = null
    /**
     * 0 selects the setup mode; any other value is the number of Unlocked states to count before
     * finishing.
     */
    private var requiredUnlocks = 0
    private var unlockCount = 0

    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView
    private lateinit var unlockButton: ConnectionStateButton

    private var dialog: KProgressHUD? = null

    /**
     * Created lazily on the first Unlocked state in setup mode. Cancelled in `onDestroy` so a
     * pending finish task does not run afterwards.
     */
    private var unlockTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unlock_and_setup)

        setViews()

        //region Intent Handling
        intent?.let {
            // `getStringExtra` returns null when the extra is missing, so callers must always pass
            // `uuid` or this line throws.
            uuid = it.getStringExtra("uuid")!!
            if (it.hasExtra("requiredUnlocks")) {
                requiredUnlocks = it.getIntExtra("requiredUnlocks", 0)
            }

            observeDevice(uuid)
            setListeners()
        }
        //endregion

        NokeDeviceController.getInstance(this).setErrorDelegate(this)

        //region Start Scanning
        NokeDeviceController.getInstance(this).clearDiscoveredDevices()
        NokeDeviceController.getInstance(this).startScanning(500)
        //endregion

    }

    /**
     * Cancels before `super.onDestroy()` so the delayed task in setup mode cannot call `finish` on
     * a destroyed activity.
     */
    override fun onDestroy() {
        unlockTimer?.cancel()
        unlockTimer = null
        super.onDestroy()
    }

    private fun setViews() {
        titleTextView = findViewById(R.id.title_tv)
        descriptionTextView = findViewById(R.id.description_tv)
        unlockButton = findViewById(R.id.unlock_button)
    }

    /**
     * A one-time fetch sets the texts and stores `device`; until it arrives, `unlockTapped` does
     * nothing. The observer then reacts to every later change of the record.
     */
    private fun observeDevice(uuid: String) {

        DatabaseHelper(this).fetchDeviceByUUID(uuid) {
            it?.let {
                runOnUiThread {
                    updateUI(it)
                    device = it
                    // Passes the enum ordinal, so the order of `ConnectionState` values must match
                    // what `ConnectionStateButton` expects.
                    unlockButton.setConnectionState(it.connectionState.ordinal)
                }
            }
        }

        //region Observe Device in DB
        val databaseHelper = DatabaseHelper(this)
        databaseHelper.observeDeviceWithUUID(uuid) {
            it?.let {
                runOnUiThread {
                    it.observe(this, Observer {
                        runOnUiThread {
                            // Counts every emission whose state is Unlocked. For example, with
                            // `requiredUnlocks` 3, the third such emission finishes the activity.
                            if (it.connectionState == ConnectionState.Unlocked) {
                                if (requiredUnlocks != 0) {
                                    unlockCount += 1
                                    if (unlockCount == requiredUnlocks) {
                                        val intent = Intent()
                                        intent.putExtra("uuid", uuid)
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }
                                } else {
                                    // Clear the sync flag
                                    it.syncFlag = ""
                                    val databaseHelper = DatabaseHelper(this)
                                    databaseHelper.updateDevice(it)
                                    // One Timer is reused, so each Unlocked emission in this mode
                                    // schedules its own 5500 ms finish task on it.
                                    if (unlockTimer == null) {
                                        unlockTimer = Timer("Unlocked", false)
                                    }
                                    unlockTimer?.schedule(object: TimerTask() {
                                        override fun run() {
                                            hideLoading()
                                            val intent = Intent()
                                            intent.putExtra("uuid", uuid)
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }
                                    }, 5500)
                                }
                            }
                            unlockButton.setConnectionState(it.connectionState.ordinal)

                        }
                    })
                }
            }
        }
        //endregion
    }

    /**
     * When `requiredUnlocks` is 0 and the sync flag is not `"setup"`, the layout's own texts stay.
     */
    private fun updateUI(device: PersistedNokeDevice) {

        if (requiredUnlocks != 0) {
            titleTextView.text = getString(R.string.finish_installation)
            descriptionTextView.text = getString(R.string.unlock_three_times)

        } else {
            if (device.syncFlag == "setup") {
                titleTextView.text = getString(R.string.complete_setup)
                descriptionTextView.text = getString(R.string.unlock_to_complete_setup)
            }
        }
    }

    private fun setListeners() {
        unlockButton.setOnClickListener { unlockTapped() }
    }

    /**
     * The loading HUD is shown only when `requiredUnlocks` is 0; that mode's timer task hides it,
     * and the error callbacks hide it in either mode.
     */
    private fun unlockTapped() {
        val deviceValue = this.device

        if (deviceValue != null) {
            if (requiredUnlocks == 0) {
                showLoading()
            }

            NokeDeviceController.getInstance(this).connectToDevice(deviceValue, this, NokeDeviceController.RequestType.Unlock)
        }
    }

    private fun showLoading() {
        dialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show()
    }

    //region DeviceErrorDelegate Methods

    override fun showBluetoothErrorDialog(mac: String) {
    }

    /**
     * Only dismisses the HUD; the message is not displayed.
     */
    override fun showErrorDialog(message: String) {
        runOnUiThread {
           hideLoading()
        }
    }

    override fun showErrorDialog(error: SEError) {
        runOnUiThread {
            hideLoading()
            errorDialog(error)
        }
    }

    /**
     * Posts to the UI thread because it is also called from the timer's background thread.
     */
    internal fun hideLoading() {
        runOnUiThread { dialog?.dismiss() }
    }

    //endregion

    //region Location Access Delegate
    override fun locationAccessNotGranted() {

    }
    //endregion

}
