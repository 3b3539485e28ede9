package com.sysanex.driverapp.motion

import kotlin.collections.ArrayDeque

/**
 * Keeps a short speed window to avoid flapping between MOVING / STOPPED.
 *
 * Heuristic:
 * - If any fix in the recent window is > [MOVING_THRESHOLD_KMH], we are MOVING.
 * - If every fix in the recent window is < [STOPPED_THRESHOLD_KMH] and the fixes span at least
 *   [STOP_WINDOW_MS] minus [STOP_WINDOW_SLACK_MS], we are STOPPED.
 * - Otherwise the previous state is kept.
 */
class MotionStateTracker {

    private val samples = ArrayDeque<Pair<Long, Float>>()
    /**
     * Starts as MOVING, so STOPPED is reported only after a full stop window of slow fixes.
     */
    private var state: MotionState = MotionState.MOVING

    /**
     * Add a new speed sample (m/s).
     */
    fun onSpeedSample(
        timeMs: Long,
        speedMps: Float,
        hasSpeed: Boolean = true,
    ): MotionState {
        // Invalid readings are never stored, so they neither count toward the stop span nor push
        // out older samples.
        if (!hasSpeed || speedMps < 0f) {
            // Without a valid speed reading we keep the last state.
            return state
        }

        samples.addLast(timeMs to speedMps)

        // Keep a bounded window.
        while (samples.isNotEmpty() && timeMs - samples.first().first > WINDOW_RETENTION_MS) {
            samples.removeFirst()
        }

        state = evaluateState(timeMs)
        return state
    }

    fun currentState(): MotionState = state

    private fun evaluateState(nowMs: Long): MotionState {
        val recent = samples.filter { nowMs - it.first <= STOP_WINDOW_MS }
        if (recent.isEmpty()) return state

        // Between 1 and 3 km/h neither rule fires and the previous state holds. For example, 0.5
        // m/s = 1.8 km/h.
        val anyFast = recent.any { mpsToKmh(it.second) > MOVING_THRESHOLD_KMH }
        if (anyFast) return MotionState.MOVING

        val allVerySlow = recent.all { mpsToKmh(it.second) < STOPPED_THRESHOLD_KMH }
        // Needs 9.5 s of coverage. For example, fixes at t=0.4 s and t=10 s span 9.6 s, which is
        // enough.
        val spanOk = timeSpanCovers(recent, STOP_WINDOW_MS - STOP_WINDOW_SLACK_MS)

        if (allVerySlow && spanOk) return MotionState.STOPPED

        return state
    }

    private fun mpsToKmh(mps: Float): Float = MPS_TO_KMH * mps

    private fun timeSpanCovers(points: List<Pair<Long, Float>>, minSpanMs: Long): Boolean {
        // A single fix cannot show a sustained stop.
        if (points.size < 2) return false
        val span = points.maxOf { it.first } - points.minOf { it.first }
        return span >= minSpanMs
    }

    companion object {
        private const val WINDOW_RETENTION_MS = 15_000L
        private const val STOP_WINDOW_MS = 10_000L
        private const val STOP_WINDOW_SLACK_MS = 500L
        private const val MOVING_THRESHOLD_KMH = 3.0f
        private const val STOPPED_THRESHOLD_KMH = 1.0f
        private const val MPS_TO_KMH = 3.6f
    }
}
