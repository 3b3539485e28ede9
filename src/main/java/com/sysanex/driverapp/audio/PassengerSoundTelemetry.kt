/*
 * Receives plain log lines and leveled per-trip events with extras from sound playback.
 */
package com.sysanex.driverapp.audio

import io.sentry.SentryLevel

interface PassengerSoundTelemetry {
    fun log(message: String)

    fun report(
        event: String,
        tripId: String,
        extras: Map<String, Any?>,
        level: SentryLevel,
    )
}
