/*
 * Holds the trip and idle upload intervals in milliseconds and builds them from second counts in a
 * settings JSON. mergeFromJson reads each key at the root, falls back to a nested "tracking"
 * object, and passes the results to fromSeconds. fromSeconds keeps the base value for any input
 * that is missing or below one second.
 */
package com.sysanex.driverapp.location

import org.json.JSONObject

data class GpsUploadIntervals(
    val tripUploadIntervalMs: Long = DEFAULT_TRIP_UPLOAD_MS,
    val driverIdleUploadIntervalMs: Long = DEFAULT_DRIVER_IDLE_UPLOAD_MS,
) {
    fun uploadIntervalMs(hasActiveTrip: Boolean): Long =
        if (hasActiveTrip) tripUploadIntervalMs else driverIdleUploadIntervalMs

    companion object {
        const val DEFAULT_TRIP_UPLOAD_SECONDS = 30
        const val DEFAULT_DRIVER_IDLE_UPLOAD_SECONDS = 60
        const val DEFAULT_TRIP_UPLOAD_MS = DEFAULT_TRIP_UPLOAD_SECONDS * 1000L
        const val DEFAULT_DRIVER_IDLE_UPLOAD_MS = DEFAULT_DRIVER_IDLE_UPLOAD_SECONDS * 1000L

        private const val MIN_INTERVAL_SECONDS = 1
        private const val MS_PER_SECOND = 1000L

        fun defaults(): GpsUploadIntervals = GpsUploadIntervals()

        fun fromSeconds(
            tripSeconds: Int?,
            idleSeconds: Int?,
            base: GpsUploadIntervals = defaults(),
        ): GpsUploadIntervals = GpsUploadIntervals(
            tripUploadIntervalMs = secondsToMs(tripSeconds) ?: base.tripUploadIntervalMs,
            driverIdleUploadIntervalMs = secondsToMs(idleSeconds) ?: base.driverIdleUploadIntervalMs,
        )

        fun mergeFromJson(root: JSONObject?, base: GpsUploadIntervals = defaults()): GpsUploadIntervals {
            if (root == null) return base
            val tracking = root.optJSONObject("tracking")
            // A root key wins over the nested one. For example, if only tracking has 15, the trip
            // interval becomes 15_000 ms, and a missing idle key leaves the base's 60_000.
            val trip = root.optPositiveInt("gpsSignalIntervalSeconds")
                ?: tracking?.optPositiveInt("gpsSignalIntervalSeconds")
            val idle = root.optPositiveInt("driverGpsSignalIntervalSeconds")
                ?: tracking?.optPositiveInt("driverGpsSignalIntervalSeconds")
            return fromSeconds(trip, idle, base)
        }

        private fun JSONObject.optPositiveInt(key: String): Int? {
            // A missing or JSON-null key gives null. A value optInt cannot read as a number falls
            // back to -1 and is rejected, and so are zero and negative values.
            if (!has(key) || isNull(key)) return null
            val value = optInt(key, -1)
            return value.takeIf { it >= MIN_INTERVAL_SECONDS }
        }

        /**
         * Multiplying by a Long makes the product a Long, so large second counts do not overflow
         * Int, for example 90 becomes 90_000L.
         */
        private fun secondsToMs(seconds: Int?): Long? =
            seconds?.takeIf { it >= MIN_INTERVAL_SECONDS }?.let { it * MS_PER_SECOND }
    }
}
