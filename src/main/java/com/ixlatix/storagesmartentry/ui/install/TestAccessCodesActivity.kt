/*
 * Shows a series of keypad access codes one at a time and moves to the next code each time the
 * server reports that the current code was used. The work runs in two polling phases that share
 * one `timer` field. First, `getCodes` repeats every 5 seconds until a non-empty code list
 * arrives. Then `codesReady` swaps in a timer that calls `fetchActivity` every 5 seconds. When the
 * last code has been used, the activity finishes with `RESULT_OK` and the lock uuid.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.addingDays
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.putList
import com.ixlatix.storagesmartentry.extensions.toServerDateString
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.units.SyncUnitControllerActivity
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class TestAccessCodesActivity : AppCompatActivity() {

    private lateinit var titleTextView: TextView
    private lateinit var codeTextView: TextView
    private lateinit var syncKeypadButton: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Set from the intent extras. When an intent is present this becomes non-null, so
     * `activityBody` adds a `lockUUID` filter and `updateCode` can finish.
     */
    private var uuid: String? = null
    /**
     * Index into this list is `currentIndex`. The list is filled once, by the first non-empty
     * `getCodes` response.
     */
    private var codes: List<String> = emptyList()
    private var currentIndex = 0
    /**
     * Lower bound of the activity search range, so only activity after the current code appeared
     * counts toward advancing.
     */
    private var codeDisplayedTime = Date()

    /**
     * Holds the code-polling timer first and the activity-polling timer later; `onDestroy` cancels
     * whichever one is current.
     */
    private lateinit var timer: Timer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_test_access_codes)

        setViews()
        setListeners()

        //region Intent Handling
        intent?.let {
            uuid = it.getStringExtra("uuid") ?: "NO UUID"
        }
        //endregion

        progressBar.animate()

        // Fetches codes once right away, because the timer's first run waits 5000 ms.
        getCodes()
        setupTimer()
    }

    override fun onDestroy() {
        super.onDestroy()

        timer.cancel()
    }

    private fun setViews() {
        titleTextView = findViewById(R.id.title_tv)
        codeTextView = findViewById(R.id.code_tv)
        syncKeypadButton = findViewById(R.id.sync_keypad_button)
        progressBar = findViewById(R.id.progress_bar)
    }

    private fun setListeners() {
        syncKeypadButton.setOnClickListener {
            syncKeypad()
        }
    }

    private fun setupTimer() {

        val task = object : TimerTask() {
            override fun run() {
                getCodes()
            }
        }

        timer = Timer("AccessCodeSearch")
        timer.scheduleAtFixedRate(task, 5000.toLong(), 5000.toLong())
    }

    private fun activityBody(): JSONObject {
        val  body = JSONObject()

        val sharedPrefHelper = SharedPreferencesHelper(this)

        body.put("siteUUID", sharedPrefHelper.siteUUID)
        body.put("companyUUID", sharedPrefHelper.companyUUID)

        body.putList("subtype", listOf("unlock.accessed_offline_access_code"))
        uuid?.let { body.putList("lockUUID", listOf(it)) }

        val page = JSONObject()
        page.put("limit", 10)
        page.put("offset", 0)

        val details = JSONObject()
        details.put("page", page)

        val range = JSONObject()
        range.put("begin", codeDisplayedTime.toServerDateString())
        range.put("end", Date().addingDays(1).toServerDateString())

        details.put("range", range)
        body.put("details", details)

        return body
    }

    /**
     * Starts the activity-polling phase and shows the first code. It must run after the code timer
     * is cancelled, because it overwrites the `timer` field and a timer still running would no
     * longer be reachable.
     */
    private fun codesReady() {

        val task = object : TimerTask() {
            override fun run() {
                fetchActivity()
            }
        }

        syncKeypadButton.visibility = View.VISIBLE

        timer = Timer("ActivitySearch")
        timer.scheduleAtFixedRate(task, 5000.toLong(), 5000.toLong())

        codeDisplayedTime = Date()

        // Appends `#` to the displayed code.
        codeTextView.text = "${codes[currentIndex]}#"
        codeTextView.visibility = View.VISIBLE

        titleTextView.text = getString(R.string.enter_code_below)
    }

    /**
     * With 3 codes, each reported use moves the index 0→1→2, and the next use at index 2 finishes
     * the activity. A new `codeDisplayedTime` narrows the search to uses of the newly shown code.
     */
    public fun updateCode() {

        if (currentIndex < codes.size - 1) {
            currentIndex += 1
            codeTextView.text = "${codes[currentIndex]}#"
            codeDisplayedTime = Date()

        } else {
            uuid?.let {
                val intent = Intent()
                intent.putExtra("uuid", it)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * An error shows a dialog, and an empty list does nothing; in both cases the polling timer
     * keeps running and retries.
     */
    private fun getCodes() {
        val apiClient = ApiClient(this)

        apiClient.getKeypadCodes { error, codes ->
            if (error != null) {
                errorDialog(error)
                return@getKeypadCodes
            }

            if (codes.isNotEmpty()) {
                runOnUiThread {
                    // The response can arrive after the activity is destroyed, so views are not
                    // touched then.
                    if (isDestroyed) return@runOnUiThread
                    this.codes = codes
                    timer.cancel()
                    progressBar.visibility = View.GONE
                    codesReady()
                }
            }
        }
    }

    /**
     * Reads `data.activity` as a string. The text `"null"` means no matching use was found yet;
     * any other value advances the code. Parse errors and a missing body are logged and skipped
     * until the next poll.
     */
    private fun fetchActivity() {
        val apiClient = ApiClient(this)

        apiClient.fetchActivity(activityBody()) { error, body ->
            try {
                val activityString = JSONObject(body).getJSONObject("data").getString("activity")
                if (activityString != "null") {
                    runOnUiThread { updateCode() }
                }
            } catch (e: Exception) {
                Log.d("KPAD", "Exception", e)
            }
        }
    }

    private fun syncKeypad() {
        val intent = Intent(this, SyncUnitControllerActivity::class.java)
        intent.putExtra("uuid", uuid)

        startActivity(intent)
    }




}
