/*
 * Identifies a passenger leaving a trip; coordinates and alighting stop default to null.
 */
package com.sysanex.network

data class OffboardPassengerRequest(
    val passengerId: String,
    val tripId: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val alightingStopId: String? = null,
)
