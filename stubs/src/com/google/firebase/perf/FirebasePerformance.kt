// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance):
// only the members the app calls. Traces are kept locally and record nothing anywhere.
package com.google.firebase.perf

import com.google.firebase.perf.metrics.Trace

class FirebasePerformance private constructor() {
    fun newTrace(traceName: String): Trace = Trace(traceName)

    companion object {
        private val instance = FirebasePerformance()
        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
