/*
 * Backs one recycler row that shows a title with a single-line or multi-line value field, an
 * optional edit button and an accessory icon. One of the setup overloads binds the data; tapping
 * the edit button flips isEditing, whose observer does the work. Entering edit mode shows the
 * keyboard and focuses the visible field, and leaving it sends that field's text to saveTapped.
 * Delegate calls identify the row by detailObject's title when one is bound, otherwise by key.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.extensions.hideKeyboard
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import kotlin.properties.Delegates

class DetailCell(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        val TAG = DetailCell::class.java.simpleName
    }

    /**
     * Icon chosen by setAccessoryType.
     */
    private val accessory: ImageView = view.findViewById(R.id.accessory)
    val editText: EditText = view.findViewById(R.id.edit_text)
    internal val multiLineEditText: EditText = view.findViewById(R.id.multi_line_edit_text)
    val textView: TextView = view.findViewById(R.id.text_view)
    var signalStrengthImage: ImageView = view.findViewById(R.id.signal_strength)
    private val separator: View = view.findViewById(com.ixlatix.comfortstorage.R.id.separator)
    internal val editButton: TextView = view.findViewById(R.id.edit_button)
    internal var underline: View = view.findViewById(R.id.underline)

    /**
     * Receives editTapped and saveTapped from the isEditing observer.
     */
    internal var delegate: DetailCellDelegate? = null
    /**
     * Set only by the DetailObject setup; when non-null its multiline flag picks the edited field
     * and its title names the row.
     */
    internal var detailObject: DetailObject? = null
    /**
     * Set only by the key-based setup; used as the row's name whenever detailObject is null.
     */
    internal var key: String = ""
    /**
     * When false, entering edit mode leaves the field disabled, yet the button still reads Save
     * and editTapped still fires.
     */
    internal var canType: Boolean = true

    /**
     * Only editTapped assigns this, always to the opposite value, so each tap runs one branch; the
     * initial false runs neither.
     */
    private var isEditing: Boolean by Delegates.observable(false) { property, oldValue, newValue ->
        if (newValue) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            editButton.text = view.context.getString(R.string.save)
            if (detailObject?.multiline == true) {
                multiLineEditText.isEnabled = canType
                multiLineEditText.requestFocus()
                // Puts the caret after the existing text.
                multiLineEditText.setSelection(multiLineEditText.text.length)
            } else {
                editText.isEnabled = canType
                editText.requestFocus()
                editText.setSelection(editText.text.length)
            }

            // With a detailObject titled "Phone" the delegate receives "Phone"; without one it
            // receives key.
            detailObject?.let { delegate?.editTapped(it.title) } ?: delegate?.editTapped(this.key)
        } else {
            if (detailObject?.multiline == true) {
                // newValue is false here, so this disables the field.
                multiLineEditText.isEnabled = newValue

                detailObject?.let {
                    delegate?.saveTapped(
                        it.title,
                        multiLineEditText.text.toString()
                    )
                } ?: delegate?.saveTapped(
                    this.key,
                    multiLineEditText.text.toString()
                )
            } else {
                editText.isEnabled = newValue

                detailObject?.let {
                    delegate?.saveTapped(
                        it.title,
                        editText.text.toString()
                    )
                } ?: delegate?.saveTapped(this.key, editText.text.toString())
            }

            // Both fields are passed whichever one was edited.
            view.context.hideKeyboard(editText)
            view.context.hideKeyboard(multiLineEditText)
            editButton.text = view.context.getString(R.string.edit)
        }
    }

    /**
     * Shows or hides the edit button and its underline together; setup copies
     * detailObject.editable into it.
     */
    var editable: Boolean by Delegates.observable(false) { property, oldValue, newValue ->
        if (newValue) {
            editButton.visibility = View.VISIBLE
            underline.visibility = View.VISIBLE
        } else {
            editButton.visibility = View.GONE
            underline.visibility = View.GONE
        }
    }

    /**
     * Fields start disabled because isEditing begins false.
     */
    init {
        setListeners()
        editText.isEnabled = isEditing
        multiLineEditText.isEnabled = isEditing
    }

    /**
     * Sets only the single-line field and key; leaves detailObject, editable and visibility as a
     * previous bind left them.
     */
    fun setup(key: String, title: String, value: String, delegate: DetailCellDelegate? = null) {
        Log.d("DETAILCELL", "setting stuff")
        this.key = key

        textView.text = title
        editText.setText(value)
        this.delegate = delegate
    }

    fun setup(detailObject: DetailObject, delegate: DetailCellDelegate? = null, canType: Boolean = true) {
        this.canType = canType
        this.detailObject = detailObject
        this.delegate = delegate

        // Assigning triggers the observer, so button and underline follow the object.
        editable = detailObject.editable

        textView.text = detailObject.title

        // inputType is applied only to the single-line field.
        if (detailObject.multiline) {
            multiLineEditText.visibility = View.VISIBLE
            multiLineEditText.setText(detailObject.value)
            editText.visibility = View.GONE

        } else {
            editText.setText(detailObject.value)
            editText.inputType = detailObject.inputType
            editText.visibility = View.VISIBLE
            multiLineEditText.visibility = View.GONE
        }

        // Overwrites the text just set in both fields with the number formatted using the "US"
        // default country code, whether or not the row is multiline.
        if (detailObject.inputType == InputType.TYPE_CLASS_PHONE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setText(
                PhoneNumberUtils.formatNumber(
                    detailObject.value,
                    "US"
                )
            )

            multiLineEditText.setText(
                PhoneNumberUtils.formatNumber(
                    detailObject.value,
                    "US"
                )
            )
        }

        if (detailObject.showsEditText) {
            signalStrengthImage.visibility = View.GONE
            separator.visibility = View.GONE
        } else {
            multiLineEditText.visibility = View.GONE
            editText.visibility = View.VISIBLE
            signalStrengthImage.visibility = View.VISIBLE
            separator.visibility = View.GONE
        }
    }

    /**
     * Must be called on each bind, because it replaces the click listener with one capturing this
     * indexPath.
     */
    fun setAccessoryType(
        type: AccessoryType,
        indexPath: IndexPath,
        delegate: AccessoryTappedDelegate? = null
    ) {
        when (type) {
            AccessoryType.None -> {
                accessory.visibility = View.GONE
            }
            AccessoryType.Check -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(
                    view.context.getDrawableHelper(
                        R.drawable.ic_check_black_24dp
                    )
                )
            }
            AccessoryType.Info -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(
                    view.context.getDrawableHelper(
                        R.drawable.ic_baseline_info_24
                    )
                )
            }
            AccessoryType.More -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(
                    view.context.getDrawableHelper(
                        R.drawable.ic_more_menu
                    )
                )
            }
            else -> {

            }
        }

        // Installed even for None, where the icon is gone; with a null delegate taps do nothing.
        accessory.setOnClickListener {
            if (delegate != null) {
                delegate.accessoryTapped(indexPath)
            }
        }
    }

    private fun setListeners() {
        editButton.setOnClickListener {
            editTapped()
        }
    }

    /**
     * First tap enters editing, the next one saves.
     */
    private fun editTapped() {
        isEditing = !isEditing
    }

    /**
     * Touches only the single-line field, not multiLineEditText.
     */
    fun setValue(value: String) {
        editText.setText(value)
    }
}
