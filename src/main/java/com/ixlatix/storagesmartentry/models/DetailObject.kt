/*
 * Describes one titled detail row with its value, whether it can be edited, and display options
 * that default to a single-line plain-text edit field.
 */
package com.ixlatix.storagesmartentry.models

import android.text.InputType

data class DetailObject(
        val title: String,
        val editable: Boolean,
        val value: String,
        val inputType: Int = InputType.TYPE_CLASS_TEXT,
        val showsEditText: Boolean = true,
        val multiline: Boolean = false
)
