/*
 * Bundles the trip, route, boarding and alighting stops and seat slot, all required.
 */
package com.sysanex.network

data class PassengerSeatRequest(
    val tripId: String,
    val travelRouteId: String,
    val boardingStopId: String,
    val alightingStopId: String,
    val seatSlotNumber: Int,
)
