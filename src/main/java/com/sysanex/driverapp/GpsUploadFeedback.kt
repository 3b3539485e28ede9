/*
 * Throttles the "GPS sent" notice. Callers report each upload, but at most one report per
 * 45-second window posts a trip alert log entry to the main thread and invokes the registered
 * status callback. The window is tracked in an AtomicLong shared by all callers.
 */
package com.sysanex.driverapp

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.sysanex.driverapp.realtime.TripAlertLog

import java.util.concurrent.atomic.AtomicLong

object GpsUploadFeedback {
    private val lastToastAt = AtomicLong(0L)
    private const val MIN_INTERVAL_MS = 45_000L

    private var tripStatusCallback: (() -> Unit)? = null

    fun setTripStatusCallback(callback: (() -> Unit)?) {
        tripStatusCallback = callback
    }

    /** Logs a "GPS sent" alert at most once per [MIN_INTERVAL_MS], then notifies the trip status callback. */
    fun toastIfDue(context: Context) {
        val now = SystemClock.elapsedRealtime()
        val last = lastToastAt.get()
        // Because the timestamp starts at 0 and uptime counts from boot, calls in the first 45,000
        // ms after boot are skipped.
        if (now - last < MIN_INTERVAL_MS) return
        // When threads race, only the one whose compare-and-set succeeds posts the notice.
        if (!lastToastAt.compareAndSet(last, now)) return
        // The callback is read before posting, so the posted block invokes whichever callback was
        // set at this moment.
        val tripCallback = tripStatusCallback
        val app = context.applicationContext
        Handler(Looper.getMainLooper()).post {
            TripAlertLog.add(app.getString(R.string.gps_signal_sent), "", false)
            tripCallback?.invoke()
        }
    }
}
