/*
 * Shows an SEError received in the intent as label and value rows in a RecyclerView. A small
 * inline adapter reads a fixed list of string pairs built once in onCreate.
 */
package com.ixlatix.storagesmartentry.ui.errors

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.views.ErrorDetailCell

/**
 * The "Details" of an error dialog: each field of the SEError passed as extra "error" on a row of
 * its own, so that a user can read out what was sent and received.
 */
class ErrorDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_detail)
        // Without the extra the row list is empty and the screen shows no rows.
        val error = intent.getParcelableExtra<SEError>("error")
        val rows = error?.let {
            listOf(
                getString(R.string.error_code) to "${it.code} (${it.subcode})",
                getString(R.string.message) to it.message,
                getString(R.string.error_id) to it.errorID.toString(),
                getString(R.string.type) to it.type,
                getString(R.string.url) to it.url,
                getString(R.string.endpoint) to it.endpoint,
                getString(R.string.json_sent) to it.jsonSent,
                getString(R.string.json_received) to it.jsonReceived,
                getString(R.string.notes) to it.userNotes
            )
        } ?: emptyList()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The rows never change after creation, so the adapter is never notified of changes.
        recyclerView.adapter = object : RecyclerView.Adapter<ErrorDetailCell>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ErrorDetailCell(LayoutInflater.from(parent.context).inflate(R.layout.error_detail_cell, parent, false))

            override fun onBindViewHolder(holder: ErrorDetailCell, position: Int) {
                // Rows are read by position, and getItemCount keeps position within the list's
                // bounds.
                holder.title.text = rows[position].first
                holder.description.text = rows[position].second
            }

            override fun getItemCount() = rows.size
        }
    }
}
