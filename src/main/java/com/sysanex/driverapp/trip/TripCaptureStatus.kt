/*
 * Holds process-local trip capture and location state, with each field volatile so it can be
 * written and read from different threads. Recording a capture updates the count and time and
 * fires the general listeners. Location updates store the latest fix and fire a separate listener
 * set. The capture period fields drive a progress fraction for a countdown.
 */
package com.sysanex.driverapp.trip

import java.util.concurrent.CopyOnWriteArraySet

/** In-app UI state for trip capture / location pulse (process-local). */
object TripCaptureStatus {
    @Volatile
    var isRecording: Boolean = false

    @Volatile
    var captureCount: Int = 0
        private set

    @Volatile
    var lastCaptureAtMs: Long = 0L
        private set

    @Volatile
    var capturePeriodMs: Long = 0L
        private set

    @Volatile
    var nextCaptureAtMs: Long = 0L
        private set

    @Volatile
    var lastSpeedKmh: Float? = null

    @Volatile
    var lastMotionStopped: Boolean = false

    @Volatile
    var lastLatitude: Double? = null

    @Volatile
    var lastLongitude: Double? = null

    /**
     * These sets allow listeners to be added or removed while they are being iterated, and adding
     * the same lambda twice keeps one copy.
     */
    private val listeners = CopyOnWriteArraySet<() -> Unit>()
    private val locationListeners = CopyOnWriteArraySet<() -> Unit>()

    fun beginCapturePeriod(durationMs: Long) {
        // Clamped to at least 1 ms, so captureProgressFraction never divides by zero.
        val safeDuration = durationMs.coerceAtLeast(1L)
        capturePeriodMs = safeDuration
        nextCaptureAtMs = System.currentTimeMillis() + safeDuration
    }

    fun clearCapturePeriod() {
        capturePeriodMs = 0L
        nextCaptureAtMs = 0L
    }

    fun recordSuccessfulCapture() {
        captureCount++
        lastCaptureAtMs = System.currentTimeMillis()
        // Listeners run synchronously on the caller's thread.
        listeners.forEach { it() }
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    fun notifyLocationUpdated(
        latitude: Double,
        longitude: Double,
        speedKmh: Float?,
        motionStopped: Boolean,
    ) {
        lastLatitude = latitude
        lastLongitude = longitude
        lastSpeedKmh = speedKmh
        lastMotionStopped = motionStopped
        locationListeners.forEach { it() }
    }

    fun addLocationListener(listener: () -> Unit) {
        locationListeners.add(listener)
    }

    fun removeLocationListener(listener: () -> Unit) {
        locationListeners.remove(listener)
    }

    fun captureProgressFraction(nowMs: Long = System.currentTimeMillis()): Float {
        val period = capturePeriodMs
        val next = nextCaptureAtMs
        // A zero period or deadline means no period is active, so progress reads as 0.
        if (period <= 0L || next <= 0L) return 0f
        // Example: with period 30 000 and next = now + 12 000, remaining is 12 000 and the result
        // is 18 000 / 30 000 = 0.6. Once past the deadline, the result is 1.
        val remaining = (next - nowMs).coerceIn(0L, period)
        return ((period - remaining).toFloat() / period.toFloat()).coerceIn(0f, 1f)
    }

    /**
     * Listener sets are kept and not notified.
     */
    fun reset() {
        captureCount = 0
        lastCaptureAtMs = 0L
        clearCapturePeriod()
        lastSpeedKmh = null
        lastMotionStopped = false
        lastLatitude = null
        lastLongitude = null
        isRecording = false
    }
}
