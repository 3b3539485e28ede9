/*
 * Keeps one location label together with the coordinates and time it was stored under. Callers
 * check labelIfFresh or shouldResolve before resolving a label, then store the new result with
 * remember; clear drops everything. Every method locks the instance. shouldResolve calls
 * labelIfFresh while already holding that lock, which works because JVM monitors are reentrant. A
 * cached label is returned only when it is both young enough and near enough.
 */
package com.sysanex.driverapp.location

import android.location.Location

/**
 * Thread-safe cache for a resolved location label: the label is reused while the last
 * resolution is newer than [minIntervalMs] and the position moved less than [minDistanceMeters].
 */
class GeoLocationLabelResolver(
    private val minIntervalMs: Long = DEFAULT_MIN_INTERVAL_MS,
    private val minDistanceMeters: Float = DEFAULT_MIN_DISTANCE_METERS,
) {

    private var lastResolvedLat: Double? = null
    private var lastResolvedLng: Double? = null
    private var lastResolvedAtMs: Long = 0L
    private var cachedLabel: String? = null

    @Synchronized
    fun labelIfFresh(lat: Double, lng: Double, nowMs: Long = System.currentTimeMillis()): String? {
        // If remember has not run since creation or clear, a field is null and the method returns
        // null.
        val prevLat = lastResolvedLat ?: return null
        val prevLng = lastResolvedLng ?: return null
        val label = cachedLabel ?: return null
        // The comparison is strict: with a 30_000 default, a label stored at 1_000 is fresh at
        // 20_000 (age 19_000) but stale at 31_000 (age 30_000). If nowMs is earlier than the
        // stored time, the age is negative and counts as fresh.
        val intervalOk = (nowMs - lastResolvedAtMs) < minIntervalMs
        val distanceOk = distanceMeters(prevLat, prevLng, lat, lng) < minDistanceMeters
        return if (intervalOk && distanceOk) label else null
    }

    /**
     * This is the exact negation of labelIfFresh, so a resolve is wanted whenever no cached label
     * would be returned.
     */
    @Synchronized
    fun shouldResolve(lat: Double, lng: Double, nowMs: Long = System.currentTimeMillis()): Boolean =
        labelIfFresh(lat, lng, nowMs) == null

    @Synchronized
    fun remember(lat: Double, lng: Double, label: String, nowMs: Long = System.currentTimeMillis()) {
        lastResolvedLat = lat
        lastResolvedLng = lng
        lastResolvedAtMs = nowMs
        cachedLabel = label
    }

    @Synchronized
    fun clear() {
        lastResolvedLat = null
        lastResolvedLng = null
        lastResolvedAtMs = 0L
        cachedLabel = null
    }

    companion object {
        const val DEFAULT_MIN_INTERVAL_MS = 30_000L
        const val DEFAULT_MIN_DISTANCE_METERS = 300f

        private const val SAME_POINT_EPSILON = 1e-9

        /**
         * Points within 1e-9 degrees on both axes return 0 without a platform call. Otherwise,
         * Location.distanceBetween writes the distance in meters into the single-slot array.
         */
        fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
            if (kotlin.math.abs(lat1 - lat2) < SAME_POINT_EPSILON &&
                kotlin.math.abs(lng1 - lng2) < SAME_POINT_EPSILON
            ) {
                return 0f
            }
            val out = FloatArray(1)
            Location.distanceBetween(lat1, lng1, lat2, lng2, out)
            return out[0]
        }
    }
}
