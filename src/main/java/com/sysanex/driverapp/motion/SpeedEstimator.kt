package com.sysanex.driverapp.motion

import android.location.Location

/**
 * Estimates ground speed in km/h from a raw [Location] sample.
 *
 * Uses GPS/fused [Location.hasSpeed] / [Location.getSpeed] when available.
 * Falls back to displacement between samples only when native speed is absent.
 */
class SpeedEstimator {

    private var lastSample: Location? = null

    /**
     * Returns null when there is no native speed and no usable previous fix.
     */
    fun estimateKmh(location: Location): Float? {
        val fromNative = nativeSpeedKmh(location)
        val result = fromNative ?: estimateFromDisplacement(location)
        // Stored even when native speed is used, so the fallback always measures from the
        // immediately preceding fix.
        lastSample = location
        return result
    }

    fun reset() {
        lastSample = null
    }

    private fun nativeSpeedKmh(location: Location): Float? {
        if (!location.hasSpeed()) return null
        val mps = location.speed
        if (mps < 0f) return null
        return mps * MPS_TO_KMH
    }

    private fun estimateFromDisplacement(current: Location): Float? {
        val previous = lastSample ?: return null
        val dtMs = current.time - previous.time
        // Also rejects negative gaps. Dividing GPS jitter by a very short interval would inflate
        // the speed.
        if (dtMs < MIN_INTERVAL_MS) return null

        val results = FloatArray(1)
        Location.distanceBetween(
            previous.latitude,
            previous.longitude,
            current.latitude,
            current.longitude,
            results,
        )
        val meters = results[0]
        if (meters.isNaN() || meters < 0f) return null

        val seconds = dtMs / MS_PER_SECOND
        // For example, 10 m over 2000 ms is 5 m/s, which gives 18 km/h.
        return (meters / seconds) * MPS_TO_KMH
    }

    companion object {
        private const val MPS_TO_KMH = 3.6f
        private const val MS_PER_SECOND = 1000f
        private const val MIN_INTERVAL_MS = 800L

        /** Below this speed we show 0 km/h on-screen. */
        const val STOPPED_DISPLAY_THRESHOLD_KMH = 1.5f

        /**
         * A null speed is unknown, not stopped.
         */
        fun isStopped(speedKmh: Float?): Boolean =
            speedKmh != null && speedKmh < STOPPED_DISPLAY_THRESHOLD_KMH

        /** Speedometer UI value: 0 when stopped, the given speed otherwise. */
        fun displaySpeedKmh(speedKmh: Float?): Float? {
            if (speedKmh == null) return null
            return if (speedKmh < STOPPED_DISPLAY_THRESHOLD_KMH) 0f else speedKmh
        }
    }
}
