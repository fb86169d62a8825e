/*
 * Lets the user name a gateway whose serial arrives in the launching intent, add comments, and
 * create it through ApiClient. onCreate must bind views before it disables save and attaches
 * listeners, because toggleSaveEnabled and the watchers use the lateinit views. One TextWatcher
 * rechecks both fields on every edit and enables save only when each field holds something other
 * than spaces. On a successful save the activity either returns RESULT_OK to its caller or opens
 * MainActivity, depending on the setResult extra.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.ui.MainActivity

class AddGatewayActivity : AppCompatActivity() {

    private lateinit var serial: TextView
    private lateinit var saveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var commentsText: EditText
    private lateinit var nameText: EditText

    /**
     * Copied from the "serial" extra in setViews, shown in the serial view, and sent as the
     * gateway serial in saveTapped.
     */
    private lateinit var serialNumber: String

    /**
     * Read from the "setResult" extra, defaulting to false; when true, a successful save returns
     * RESULT_OK to the caller instead of starting MainActivity.
     */
    private var setResult: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views must be bound before save is disabled or listeners are attached. Save starts
        // disabled because the watchers only fire on later edits.
        setContentView(R.layout.activity_add_gateway)

        // view setup
        setViews()
        //Disabling save button
        toggleSaveEnabled(false)
        // view event setup
        setListeners()
    }

    /**
     * sets non-interaction views
     */
    private fun setViews(){
        serial = findViewById(R.id.serial)
        saveButton = findViewById(R.id.save_button)
        cancelButton = findViewById(R.id.cancel_button)
        commentsText = findViewById(R.id.comments_text)

        nameText = findViewById(R.id.name_text)

        intent?.let {
            serialNumber = "${it.getStringExtra("serial")}"
            serial.text = serialNumber
            setResult = it.getBooleanExtra("setResult", false)
        }
    }

    /**
     * sets all event listeners
     */
    private fun setListeners(){
        // One watcher serves both fields and rereads both on each change, so an edit in either
        // field can enable or disable save.
        val checkSaveListener = CheckSaveListener()
        // create text watcher for both edit texts
        nameText.addTextChangedListener(checkSaveListener)
        commentsText.addTextChangedListener(checkSaveListener)

        saveButton.setOnClickListener {
            saveTapped()
        }

        cancelButton.setOnClickListener {
            cancelTapped()
        }
    }

    /**
     * Processes save tapped
     */
    private fun saveTapped(){
        val apiClient = ApiClient(this)
        // The name and comments are read when save is tapped, so they match what enabled the
        // button. The serial comes from the intent, not the field.
        apiClient.createGateway(
            nameText.text.toString(),
            serialNumber,
            commentsText.text.toString()
        ) { error, s ->
            error?.let {
                // The callback's thread is not assumed, so the error dialog and the navigation are
                // both posted to the UI thread.
                runOnUiThread {
                    errorDialog(it)
                }

            } ?: runOnUiThread {
                if(setResult) {
                    Log.d("AddGateway","set result is true, finishing activity")
                    setResult(RESULT_OK)
                    finish()
                } else {
                    // Without the flag this screen closes and a new MainActivity is started in its
                    // place.
                    finish()
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        }
    }

    /**
     * Processes cancel tapped
     */
    private fun cancelTapped(){
        finish()
    }

    /**
     * Enables save only when both name and comments contain non-space text.
     */
    private fun checkEnableSave(){
        // Only plain spaces are stripped. For example, "  " becomes "" and keeps save disabled,
        // while " a" becomes "a" and enables it.
        val nText = nameText.text.toString().replace(" ", "")
        val cText = commentsText.text.toString().replace(" ", "")
        var enableSaveBool = true

        if(nText=="") { enableSaveBool = false }
        if(cText=="") { enableSaveBool = false }

        toggleSaveEnabled(enableSaveBool)

    }


    /**
     * Enables or disables the save button and updates its colors.
     */
    private fun toggleSaveEnabled(enableSaveBool: Boolean){
        // Toggle for enabling and disabling save button
        saveButton.isEnabled = enableSaveBool
        if(enableSaveBool){
            // The filter tints the existing background drawable. SRC_ATOP keeps the drawable's
            // shape and replaces its color.
            saveButton.background.setColorFilter(getColorHelper(R.color.nokeBlue), PorterDuff.Mode.SRC_ATOP)
            saveButton.setTextColor(getColorHelper(R.color.whiteColor))
        } else {
            saveButton.background.setColorFilter(getColorHelper(R.color.lighterGray), PorterDuff.Mode.SRC_ATOP)
            saveButton.setTextColor(getColorHelper(R.color.black))
        }

    }

    /**
     * This is class used for text change listeners
     */
    private inner class CheckSaveListener : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            //Not Implemented

        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Not Implemented
        }

        /**
         * Runs after each edit in either field, so the button state always follows the current
         * text of both fields.
         */
        override fun afterTextChanged(s: Editable?) {
            checkEnableSave()
        }


    }
}
