/*
 * Sends passenger sound telemetry to logcat under one tag and, for reports, also to Sentry. report
 * logs a line, then captures the event in a temporary scope holding the level, a fixed feature
 * tag, the trip id and every extra as a string, with null values becoming "null".
 */
package com.sysanex.driverapp.audio

import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryLevel

class LogAndSentryPassengerSoundTelemetry : PassengerSoundTelemetry {
    override fun log(message: String) {
        Log.i(TAG, message)
    }

    override fun report(
        event: String,
        tripId: String,
        extras: Map<String, Any?>,
        level: SentryLevel,
    ) {
        Log.i(TAG, "$event tripId=$tripId extras=$extras")
        Sentry.withScope { scope ->
            scope.level = level
            scope.setTag("feature", "passenger_added_sound")
            scope.setTag("tripId", tripId)
            extras.forEach { (k, v) -> scope.setExtra(k, v?.toString() ?: "null") }
            Sentry.captureMessage(event, level)
        }
    }

    companion object {
        private const val TAG = "PassengerAddedSound"
    }
}
