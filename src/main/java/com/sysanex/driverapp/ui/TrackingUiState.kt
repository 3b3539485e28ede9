package com.sysanex.driverapp.ui

import android.os.SystemClock

import com.sysanex.driverapp.motion.MotionState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide UI state for the current motion state and a countdown until the next GPS
 * upload.
 */
object TrackingUiState {
    /**
     * Reads MOVING until the first setMotion call.
     */
    private val _motion = MutableStateFlow(MotionState.MOVING)
    val motion: StateFlow<MotionState> = _motion.asStateFlow()

    /**
     * 0 means no upload has been scheduled yet, and secondsUntilNextUpload returns null for it.
     */
    private val _nextUploadAtElapsedMs = MutableStateFlow(0L)
    val nextUploadAtElapsedMs: StateFlow<Long> = _nextUploadAtElapsedMs.asStateFlow()

    /** Publishes the current motion state. */
    fun setMotion(state: MotionState) {
        _motion.value = state
    }

    /** Sets the next upload deadline to [intervalMs] from now. */
    fun scheduleNextUpload(intervalMs: Long = UPLOAD_INTERVAL_MS) {
        // elapsedRealtime keeps counting through deep sleep and does not change with wall-clock
        // changes, so the deadline holds.
        _nextUploadAtElapsedMs.value = SystemClock.elapsedRealtime() + intervalMs
    }

    /** Restarts the countdown after an upload. */
    fun markUploadCompleted(intervalMs: Long = UPLOAD_INTERVAL_MS) {
        scheduleNextUpload(intervalMs)
    }

    private const val MS_PER_SECOND = 1_000L
    const val UPLOAD_INTERVAL_MS = 30_000L

    /** Seconds remaining until the next upload, or null if unknown. */
    fun secondsUntilNextUpload(nowElapsedMs: Long = SystemClock.elapsedRealtime()): Int? {
        val deadline = _nextUploadAtElapsedMs.value
        if (deadline <= 0L) return null
        val remainingMs = deadline - nowElapsedMs
        // A deadline that has passed reports 0, never a negative count.
        if (remainingMs <= 0L) return 0
        // Rounds up, so 29_001 ms gives 30 and 1 ms gives 1.
        return ((remainingMs + MS_PER_SECOND - 1) / MS_PER_SECOND).toInt()
    }
}
