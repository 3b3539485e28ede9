/*
 * Holds the values trip creation passes on to StartTripBootstrap.afterTripCreated.
 */
package com.sysanex.driverapp.trip

data class StartTripCreatedParams(
    val tripId: String,
    val travelRouteId: String,
    val busSeatCount: Int,
    val routeLabel: String,
    val departAt: String,
    val expectedPax: Int,
)
