/*
 * Thin Context and Activity helpers for resource colours and drawables, short toasts and hiding
 * the soft keyboard, each one passing straight to an Android or AndroidX call.
 */
package com.ixlatix.storagesmartentry.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun Context.getColorHelper(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun Context.getDrawableHelper(@DrawableRes id: Int): Drawable {
    // The !! turns a null from ContextCompat into a NullPointerException, so callers always get a
    // Drawable or a crash.
    return ContextCompat.getDrawable(this, id)!!
}

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Hides the soft keyboard from the focused view (or the window, when nothing has focus).
 */
fun Activity.hideKeyboard() {
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden from the window that owns view's token, with no extra hide flags (0).
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
