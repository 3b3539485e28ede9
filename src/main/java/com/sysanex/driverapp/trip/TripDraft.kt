/*
 * Holds a chosen route and bus as ids plus display labels.
 */
package com.sysanex.driverapp.trip

data class TripDraft(
    val travelRouteId: String,
    val busSchemaId: String,
    val routeLabel: String,
    val busLabel: String,
)
