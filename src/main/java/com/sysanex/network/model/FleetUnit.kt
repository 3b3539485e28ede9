/*
 * Immutable value of a unit's company, route endpoints, coordinates and status label; every field
 * must be given.
 */
package com.sysanex.network.model

data class FleetUnit(
    val id: String,
    val company: String,
    val origin: String,
    val destination: String,
    val lat: Double,
    val lng: Double,
    val statusLabel: String,
)
