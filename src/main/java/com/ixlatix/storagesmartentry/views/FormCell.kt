/*
 * Binds one FormItem into a recycled RecyclerView row, showing it in either a single-line or a
 * multi-line editor, and reports edits to a FormCellDelegate. setup must run on every bind: it
 * detaches the shared watcher from both editors, clears the delegate and stores the new item, so a
 * caller must assign the delegate after setup. One lazily created FormTextWatcher serves both
 * editors and reads formItem when each callback fires, so it always reports against the item bound
 * last. Phone fields are reformatted in place, with ignoreTextChanges blocking the nested
 * callbacks this causes.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.FormItem

class FormCell(val view: View) : RecyclerView.ViewHolder(view)
{
    companion object
    {
        val TAG = FormCell::class.java.simpleName
    }

    interface FormCellDelegate
    {
        fun requiredFieldDidChange()
        fun textDidChange(key: String, value: String?)
    }

    private lateinit var formItem: FormItem

    private val invalidTextView: TextView = view.findViewById(R.id.invalid_label)
    var title: TextView = view.findViewById(R.id.text_view)
    private val requiredLabel: TextView = view.findViewById(R.id.required_tv)
    var editText: EditText = view.findViewById(R.id.edit_text)
    private val multiLineEditText: EditText = view.findViewById(R.id.multi_line_edit_text)

    /**
     * The property's generated setter would clash on the JVM with the explicit setDelegate below,
     * so it is renamed.
     */
    @set:JvmName("delegateValue")
    var delegate: FormCellDelegate? = null
    fun setDelegate(delegate: FormCellDelegate?) { this.delegate = delegate }
    /**
     * Set only while afterTextChanged rewrites phone text, so the edits it makes itself are not
     * reported.
     */
    private var ignoreTextChanges = false
    private var textWatcher: FormTextWatcher? = null

    fun setup(formItem: FormItem) {
        // Detaching from both editors before setText keeps the new item's initial text from
        // reaching any delegate as a user edit.
        multiLineEditText.removeTextChangedListener(getTextWatcher())
        editText.removeTextChangedListener(getTextWatcher())

        // Cleared so that edits made during rebinding are not sent to the previous row's listener.
        delegate = null
        this.formItem = formItem

        title.text = formItem.title

        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        multiLineEditText.imeOptions = EditorInfo.IME_ACTION_DONE

        editText.isFocusable = true
        editText.setOnClickListener(null)
        editText.isFocusableInTouchMode = true

        requiredLabel.visibility = if (formItem.required) View.VISIBLE else View.GONE

        if (formItem.usesTextView) {
            multiLineEditText.isEnabled = formItem.enabled
            multiLineEditText.setText(formItem.displayValue)
            multiLineEditText.hint = formItem.hint
            multiLineEditText.addTextChangedListener(getTextWatcher())

            editText.visibility = View.GONE
            multiLineEditText.visibility = View.VISIBLE
        }
        else {
            // keyboardType is applied only to the single-line editor and is also what the watcher
            // checks for phone formatting.
            editText.inputType = formItem.keyboardType
            editText.isEnabled = formItem.enabled
            editText.setText(formItem.displayValue)
            editText.addTextChangedListener(getTextWatcher())
            editText.hint = formItem.hint

            editText.visibility = View.VISIBLE
            multiLineEditText.visibility = View.GONE
        }

        // if the item is last add this
        if (formItem.isLast)
        {
            // The key listener is attached only to the single-line editor.
            setEditorInteractionListener()
        }
    }

    /**
     * Creates the watcher on first use and returns that same instance afterwards, which is what
     * lets removeTextChangedListener find it on a later bind.
     */
    private fun getTextWatcher(): FormTextWatcher {
        var textWatcher = textWatcher
        if (textWatcher == null) {
            textWatcher = FormTextWatcher()
            this.textWatcher = textWatcher
        }
        return textWatcher
    }

    fun setEditorInteractionListener()
    {
        editText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
            {
                hideKeyboard()
            }
            // Returning true consumes both the down and the up Enter events, so the editor never
            // handles Enter itself, while the keyboard is hidden only on the up event.
            keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    fun hideKeyboard() {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setValid(isValid: Boolean, text : String) {
        if (isValid) {
            invalidTextView.visibility = View.GONE
        } else {
            invalidTextView.visibility = View.VISIBLE
            // The message is changed only when invalid; hiding it leaves the old text in place.
            invalidTextView.text = text
        }
    }

    private inner class FormTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // An empty or missing Editable is reported as null rather than as an empty string.
            val text = if (s == null || s.isEmpty()) null else s.toString()

            if (ignoreTextChanges) return

            if (formItem.keyboardType == InputType.TYPE_CLASS_PHONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Reformatting edits the text again, so ignore the nested callback
                    ignoreTextChanges = true
                    if (s != null) {
                        // formatNumber formats using "US" as the default country and returns null
                        // when it cannot format, in which case the typed text stays as it is.
                        val formatted = PhoneNumberUtils.formatNumber(s.toString(), "US")
                        if (formatted != null) {
                            // Clearing and appending each edit the Editable and re-enter
                            // afterTextChanged, and the flag makes those calls return early.
                            s.clear()
                            s.append(formatted)
                        }
                    }
                    ignoreTextChanges = false
                }
            }

            delegate?.textDidChange(formItem.key, text)
            // Required fields also raise requiredFieldDidChange, after the value has been
            // reported.
            if (formItem.required) {
                delegate?.requiredFieldDidChange()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
