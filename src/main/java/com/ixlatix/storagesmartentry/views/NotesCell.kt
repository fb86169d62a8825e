/*
 * Shows a title and an editable notes field in a RecyclerView row, and passes each edit of the
 * notes to the delegate bound by setup through one watcher added when the holder is built.
 */
package com.ixlatix.storagesmartentry.views

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.media.R
import androidx.recyclerview.widget.RecyclerView

class NotesCell(view: View) : RecyclerView.ViewHolder(view) {
  var title: TextView = view.findViewById(R.id.title)
  var notesEditText: TextView = view.findViewById(com.ixlatix.storagesmartentry.R.id.notes_et)
  private var delegate: TextChangedDelegate? = null

  init {
    // One watcher for the holder's life; it reports to whichever delegate is bound
    notesEditText.addTextChangedListener(NotesTextWatcher())
  }

  fun setup(title: String, notes: String?, delegate: TextChangedDelegate) {
    // The delegate is cleared first so the notes text set below fires the watcher with no
    // delegate, which keeps a recycled row's load from reporting to the old or new delegate.
    this.delegate = null
    this.title.text = title
    this.notesEditText.text = notes
    this.delegate = delegate
  }

  inner class NotesTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      // do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      // do nothing
    }

    override fun afterTextChanged(s: Editable?) {
      delegate?.textChanged(s.toString())
    }
  }
}
