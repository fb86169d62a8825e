// Stand-in for Firebase Performance's Trace (see FirebasePerformance.kt): a named timer that logs
// its duration.
package com.google.firebase.perf.metrics

import android.os.SystemClock
import android.util.Log

class Trace(private val name: String) {
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        Log.d("Trace", "$name: ${SystemClock.elapsedRealtime() - startedAt} ms")
    }
}
