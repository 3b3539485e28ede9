package com.sysanex.driverapp.location

import android.content.Context

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.trip.TripPhase

/**
 * Chooses GPS upload cadence from [AppSettings]: the trip interval while a trip is active,
 * the driver idle interval when there is no trip or it is boarding at origin ([TripPhase.BoardingAtOrigin]).
 */
object GpsUploadCadence {

    fun resolveUploadIntervalMs(context: Context): Long {
        val intervals = AppSettings.getGpsUploadIntervals(context)
        val tripId = AppSettings.read(context).tripId.trim()
        if (tripId.isEmpty()) {
            return intervals.driverIdleUploadIntervalMs
        }
        // Boarding at origin keeps the idle interval, so uploads speed up only once the trip
        // leaves boarding. With defaults, that means 60 s while boarding and 30 s afterwards.
        return if (AppSettings.getTripPhase(context, tripId) == TripPhase.BoardingAtOrigin.apiValue) {
            intervals.driverIdleUploadIntervalMs
        } else {
            intervals.tripUploadIntervalMs
        }
    }

    /**
     * A whitespace-only trip ID counts as no trip, matching the trimmed checks.
     */
    fun hasActiveTrip(context: Context): Boolean = !AppSettings.read(context).tripId.isBlank()

    fun isBoardingPhase(context: Context): Boolean {
        val tripId = AppSettings.read(context).tripId.trim()
        if (tripId.isEmpty()) return false
        return AppSettings.getTripPhase(context, tripId) == TripPhase.BoardingAtOrigin.apiValue
    }
}
