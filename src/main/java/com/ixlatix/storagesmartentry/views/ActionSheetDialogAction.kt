/*
 * One sheet row: its label and an optional callback run on tap.
 */
package com.ixlatix.storagesmartentry.views

data class ActionSheetDialogAction(val title: String, val handler: (() -> Unit)? = null)
