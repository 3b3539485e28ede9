/*
 * Immutable view of one server-reported active trip, passed from sync to apply.
 */
package com.sysanex.driverapp.trip

data class ActiveTripSnapshot(
    val tripId: String,
    val routeLabel: String,
    val travelRouteId: String,
    val phase: TripPhase,
    val busSeatCount: Int = 0,
)
