package com.ixlatix.storagesmartentry.controllers

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

import java.util.Date

class FeedbackController(val context: Context) {

    companion object {
        val TAG = FeedbackController::class.java.simpleName
        const val SUBMIT_FEEDBACK = 10
    }

    private val preferences = SharedPreferencesHelper(context)

    // If this event should trigger a prompt, the completion block will be triggered
    fun eventTriggered(completion: () -> Unit) {
        // If the user has already been prompted, we don't want to prompt them a second time
        val hasAlreadyBeenPrompted = preferences.interactedWithPrompt
        if (hasAlreadyBeenPrompted) return

        // There's a cool-down time where we don't want to overload the user with too many prompts.
        val currentTime = Date().time
        // 12 h = 43,200,000 ms.
        val halfDayinMilliseconds: Long = 12L * 60 * 60 * 1000
        val canPrompt = currentTime >= preferences.lastFeedbackTime + halfDayinMilliseconds
        if (!canPrompt) return

        // It's time to make the prompt!
        preferences.lastFeedbackTime = currentTime

        // Run the completion if this event meets the triggerEventCount threshold
        val shouldTriggerAlert = preferences.triggerEventCount == 35

        // If you never set the preference, the first time you try to get this preference it's 0.
        if (shouldTriggerAlert && preferences.triggerEventCount !=  0) {
            // Completion fires when the stored count is 35; the count then resets and the
            // increment below leaves it at 1, so later prompts need 34 more counted events.
            completion()
            preferences.triggerEventCount = 0
        }
        preferences.triggerEventCount += 1
    }

    // This dialog prompts the user if they want to leave feedback or not,
    //   which sends them to the store feedback if they say yes.
    fun rateOnStoreDialog() {
        val rateOnStoreDialog = AlertDialog.Builder(context)
            .setTitle(R.string.rating_prompt)
            .setPositiveButton(R.string.ok) { _, _ -> openPlayStore() }
            .setNegativeButton(R.string.no_thanks) { _, _ -> }
            .create()
        rateOnStoreDialog.show()
    }

    // This dialog asks the user whether to open the store listing.
    fun openPlayStoreDialog() {
        val openAppStoreDialog = AlertDialog.Builder(context)
            .setTitle(R.string.open_app_store)
            .setPositiveButton(R.string.ok) { _, _ -> openPlayStore() }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
        openAppStoreDialog.show()
    }

    /**
     * hasRated is recorded as soon as the user accepts, before the store is opened.
     */
    private fun openPlayStore() {
        SharedPreferencesHelper(context).hasRated = true
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixlatix.nokeaccess"))
        context.startActivity(intent)
    }

    /**
     * lastFeedbackTime is left untouched, so the 12-hour cool-down still applies after a reset.
     */
    fun reset(){
        preferences.hasRated = false
        preferences.interactedWithPrompt = false
        preferences.triggerEventCount = 0
    }
}
