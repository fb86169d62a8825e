/*
 * Wraps an optional completion so that it runs on the UI thread, letting background work report
 * that a unit refresh has finished.
 */
package com.ixlatix.storagesmartentry.ui.home

import androidx.fragment.app.FragmentActivity

internal class RefreshUnitsCompletion : () -> Unit {
    private var activity: FragmentActivity
    private var completion: (() -> Unit)?

    constructor(activity: FragmentActivity, completion: (() -> Unit)?) {
        this.activity = activity
        this.completion = completion
    }

    override operator fun invoke() {
        activity.runOnUiThread {
            // With a null completion, invoking this only posts an empty block.
            if (completion != null) {
                completion!!.invoke()
            }
        }
    }
}
