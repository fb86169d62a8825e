/*
 * Lists the QR locks stored in the local database and lets the user open one, scan more, discard
 * all, leave, or upload them. onCreate reads the fromHome flag before setViews, because setViews
 * uses it to show the add-unit button; setObserver then feeds the database's live list into the
 * adapter. Uploading turns the stored locks into a JSON array and sends it through ApiClient. On
 * success it deletes the sent rows and closes the screen. showLoading and hideLoading wrap the
 * request in a progress HUD and a performance trace.
 */
package com.ixlatix.storagesmartentry.ui.qrscanner

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.ui.more.ScanLockActivity
import org.json.JSONArray

class QRLocksActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<QRLock> {

    companion object {
        val TAG = QRLocksActivity::class.java.simpleName
    }

    private lateinit var discardButton: TextView
    private lateinit var uploadButton: TextView
    private lateinit var laterButton: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var addUnitButton: TextView
    private lateinit var adapter: RecyclerViewAdapter<QRLock>
    /**
     * Set once in onCreate. It shows the add-unit button and is passed on to ScanLockActivity.
     */
    private var fromHome = false

    /**
     * dialog and trace are created by showLoading and ended by hideLoading. The null-safe calls
     * mean hideLoading does nothing if showLoading never ran.
     */
    private var dialog: KProgressHUD? = null
    private var trace: Trace? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrlocks)

        // The takeIf leaves null when the extra is missing, and the elvis then keeps fromHome
        // false.
        intent?.takeIf { it.hasExtra("fromHome") }.apply {
            fromHome = this?.getBooleanExtra("fromHome", false) ?: false
        }

        setViews()

        setObserver()
    }

    private fun setViews() {
        discardButton = findViewById(R.id.discard_button)
        uploadButton = findViewById(R.id.upload_button)
        laterButton = findViewById(R.id.later_button)
        recyclerView = findViewById(R.id.recycler_view)
        addUnitButton = findViewById(R.id.add_unit)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and gets its items from the observer. Passing this activity
        // routes row taps to onItemClick.
        adapter = RecyclerViewAdapter(listOf(), this, R.layout.smart_entry_cell)
        recyclerView.adapter = adapter

        addUnitButton.setOnClickListener { addUnit() }
        discardButton.setOnClickListener { discardTapped() }
        laterButton.setOnClickListener { laterTapped() }
        uploadButton.setOnClickListener { uploadTapped() }

        if (fromHome) {
            addUnitButton.visibility = View.VISIBLE
        }
    }

    private fun setObserver() {
        DatabaseHelper(this).observeAllQRLocks {
            // LiveData.observe must be called on the main thread, so registration is posted there.
            // The observer is bound to this activity's lifecycle and stops with it.
            runOnUiThread {
                it?.observe(this, Observer { locks ->
                    Log.d(TAG, "LOCKS: ${locks.count()}")
                    // Each change from the database replaces the whole list shown.
                    adapter.setItems(locks.toList())
                })
            }
        }
    }

    override fun onItemClick(item: QRLock, position: Int?) {
        val intent = Intent(this, QRLockDetailActivity::class.java)
        // putExtra with an object needs QRLock to be Parcelable or Serializable.
        intent.putExtra("lock", item)
        startActivity(intent)
    }

    private fun addUnit() {
        val intent = Intent(this, ScanLockActivity::class.java)
        intent.putExtra("mode", "Add")
        intent.putExtra("bulkUpload", true)
        intent.putExtra("fromHome", fromHome)
        startActivity(intent)
        // This screen closes as the scanner opens, so Back from the scanner does not return to
        // this instance.
        finish()
    }

    private fun discardTapped() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.discard_all_confirm)
            .setPositiveButton(R.string.discard) { _, _ ->
                DatabaseHelper(this).deleteAllQrLocks {
                    // The screen closes only once the delete callback runs.
                    finish()
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
        dialog.show()
    }

    private fun uploadTapped() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.upload_all)
            .setPositiveButton(R.string.upload) { _, _ ->
                uploadLockData()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
        dialog.show()
    }

    private fun laterTapped() {
        finish()
    }

    private fun uploadLockData() {
        showLoading()
        DatabaseHelper(this).allQrLocks {
            // A null result just hides the HUD, leaving the screen open with nothing sent.
            if (it == null) runOnUiThread { hideLoading() }
            it?.let { locks ->
                val jsonArray = JSONArray()
                val sentLocks = mutableListOf<QRLock>()
                for (lock in locks) {
                    // Locks whose toJsonObject() returns null are left out of the upload and stay
                    // stored after it.
                    val jsonObject = lock.toJsonObject() ?: continue
                    jsonArray.put(jsonObject)
                    sentLocks.add(lock)
                }

                // If toJsonObject skipped every lock, the array is empty and is still sent.
                ApiClient(this).createLocks(jsonArray) { e ->
                    e?.let {
                        runOnUiThread {
                            errorDialog(it)
                            hideLoading()
                        }
                    } ?: run {
                        // The sent locks are removed only when createLocks reports no error; on
                        // failure every lock stays stored for a retry.
                        sentLocks.forEach { DatabaseHelper(this).deleteQrLock(it) }
                        // The refresh is started without waiting for it, and the screen closes
                        // straight after.
                        ApiClient(this).getLocksByUser()
                        runOnUiThread {
                            hideLoading()
                            finish()
                        }
                    }
                }
            }
        }
    }

    fun showLoading() {
        // Each call starts a new trace and HUD, replacing any earlier ones, so only the latest
        // pair is stopped by hideLoading.
        trace = FirebasePerformance.getInstance().newTrace("createLocks")
        trace?.start()
        // Not cancellable, so the user cannot dismiss the HUD mid-upload; only hideLoading removes
        // it.
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.nokeBlue))
            .show()
    }

    fun hideLoading() {
        trace?.stop()
        dialog?.dismiss()
    }
}
