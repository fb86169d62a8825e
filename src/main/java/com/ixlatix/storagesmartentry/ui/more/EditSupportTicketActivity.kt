/*
 * Lets the user add text to an existing support ticket. onCreate takes the ticket from the
 * launching intent and binds the text field and save button. Tapping save posts the ticket's
 * current content plus the new text through ApiClient.editTicket, then closes the screen on
 * success or shows an error dialog on failure.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.extensions.errorDialog

class EditSupportTicketActivity : AppCompatActivity() {

    private lateinit var ticket: SESupportTicket

    private lateinit var editText : EditText
    private lateinit var saveButton : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_support_ticket)

        intent?.let {
            // The "ticket" extra must be present, or this throws before any views or listeners are
            // set up.
            ticket = it.getParcelableExtra("ticket")!!
            setViews()
            setListeners()
        }
    }

    private fun setViews() {
        editText = findViewById(R.id.edit_text)
        saveButton = findViewById(R.id.save_button)
    }

    private fun setListeners() {
        saveButton.setOnClickListener {
            saveTapped()
        }
    }

    private fun saveTapped() {
        // The new text goes below the existing content after a blank line, e.g. content "Door
        // stuck" plus input "Still stuck" posts "Door stuck\n\nStill stuck".
        val headerText = ticket.content + "\n\n"
        val userText = editText.text
        val postText = headerText + userText

        // An empty field sends nothing and leaves the screen open.
        if (userText.isNotEmpty()) {
            val api = ApiClient(this)
            api.editTicket(ticket.id, postText) { error ->
                if (error != null) {
                    errorDialog(error)
                } else {
                    // finish is routed through runOnUiThread so it runs on the main thread
                    // whichever thread delivers the callback.
                    runOnUiThread {
                        finish()
                    }
                }
            }
        }
    }

}
