// Stand-in for Firebase Performance Monitoring's Trace (com.google.firebase.perf.metrics.Trace):
// only the members the app calls; start/stop just note the times.
package com.google.firebase.perf.metrics

class Trace(val name: String) {
    var startTime = 0L
        private set
    var stopTime = 0L
        private set

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun stop() {
        stopTime = System.currentTimeMillis()
    }
}
