/*
 * Plays short vibration patterns for connect, success, error and button-click events. It uses the
 * VibrationEffect API on Android Q and newer and the deprecated vibrate overloads below that. No
 * state is kept between calls: every method fetches the Vibrator system service again through the
 * vibrator getter.
 */
package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class HapticsController(val context: Context) {

    /**
     * The getter runs on each access, so every method looks the service up afresh; a null result
     * makes the cast throw.
     */
    val vibrator: Vibrator
        get() = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun onConnectVibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) vibrator.vibrate(
            VibrationEffect.createPredefined(
                VibrationEffect.EFFECT_CLICK
            )
        )
        else vibrator.vibrate(100)
    }

    fun onSuccessVibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Timings alternate off and on in milliseconds, starting with off: wait 400, buzz 100,
            // pause 100, buzz 100. Repeat index -1 plays the pattern once.
            vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(400, 100, 100, 100), -1))
        } else {
            @Suppress("Deprecation")
            vibrator.vibrate(longArrayOf(400, 100, 100, 100), -1)
        }
    }

    fun onErrorVibrate() {
        // With no initial delay, this pattern gives three 100 ms buzzes separated by 100 ms
        // pauses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) vibrator.vibrate(
            VibrationEffect.createWaveform(
                longArrayOf(
                    0,
                    100,
                    100,
                    100,
                    100,
                    100
                ), -1
            )
        )
        else {
            @Suppress("Deprecation")
            vibrator.vibrate(longArrayOf(0, 100, 100, 100, 100, 100), -1)
        }
    }

    /**
     * Below Q nothing vibrates here, unlike the 100 ms fallback in onConnectVibrate.
     */
    fun onButtonClickVibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) vibrator.vibrate(
            VibrationEffect.createPredefined(
                VibrationEffect.EFFECT_CLICK
            )
        )
    }
}
