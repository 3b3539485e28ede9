package com.sysanex.driverapp.trip

/** Formats an elapsed time as a clock label: "2:05", or "1:02:05" from one hour on. */
object TripElapsedFormatter {
    fun format(elapsedMs: Long): String = TripHubPhaseTimeline.formatRemaining(elapsedMs)
}
