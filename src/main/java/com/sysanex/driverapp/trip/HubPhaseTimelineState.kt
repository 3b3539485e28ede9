/*
 * Immutable snapshot of a trip phase, its start time, estimated departure, current time and an
 * optional clock label.
 */
package com.sysanex.driverapp.trip

data class HubPhaseTimelineState(
    val phase: TripPhase,
    val startedAtMs: Long?,
    val estimatedDepartAtIso: String?,
    val nowMs: Long = System.currentTimeMillis(),
    val liveClockLabel: String? = null,
)
