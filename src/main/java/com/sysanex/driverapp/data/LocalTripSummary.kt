/*
 * Read-only view of one trip, or of pings with no trip, that combines counts, capture size,
 * pending uploads and speed statistics for display.
 */
package com.sysanex.driverapp.data

data class LocalTripSummary(
    /** null for the synthetic idle bucket. */
    val tripId: String?,
    val routeLabel: String,
    val phase: String,
    val startedAtMs: Long,
    val endedAtMs: Long?,
    val syncStatus: SyncStatus,
    val locationCount: Int,
    val eventCount: Int,
    val captureCount: Int,
    val captureBytes: Long,
    val pendingCount: Int,
    val avgSpeedKmh: Double?,
    val maxSpeedKmh: Double?,
    val isIdleBucket: Boolean = tripId == null,
    val isActive: Boolean = false,
) {
    /**
     * Gives the idle bucket a non-null key, since its tripId is null.
     */
    val displayId: String get() = tripId ?: IDLE_BUCKET_ID

    companion object {
        const val IDLE_BUCKET_ID = "__idle__"
    }
}
