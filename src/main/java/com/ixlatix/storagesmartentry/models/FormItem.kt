package com.ixlatix.storagesmartentry.models

import android.text.InputType

/**
 * Represent all the parts needed to create and populate a view.
 *
 * @param key: the identifying key for the data type.
 * @param title: the title for the form item's view.
 * @param displayValue: the value that will be displayed.
 * @param autoFillText: the text that will be used as the keyboard autocomplete values.
 * @param hint: the place holder text when the view is empty; falls back to displayValue when null.
 * @param keyboardType: the view's keyboard input type.
 * @param required: boolean indicating whether or not the view value is required or not.
 * @param usesTextView: boolean indicating whether to use a text view or a text field.
 * @param isLast: boolean indicating whether this is the last item of the form.
 * @param enabled: boolean indicating whether the view is enabled.
 */
data class FormItem(
    var key: String,
    var title: String,
    var displayValue: String? = null,
    var autoFillText: String? = null,
    var hint: String? = null,
    var keyboardType: Int = InputType.TYPE_CLASS_TEXT,
    var required: Boolean = true,
    var usesTextView: Boolean = false,
    var isLast: Boolean = false,
    var enabled: Boolean = true
) {
    /**
     * Applies the hint fallback once, at construction; later changes to displayValue never update
     * hint. A copy() made while hint is still null falls back again to that copy's displayValue.
     */
    init {
        this.hint = hint ?: displayValue
    }
}
