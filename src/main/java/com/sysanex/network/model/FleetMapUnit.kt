/*
 * Immutable record of one unit's coordinates with its route, status, driver and seat details.
 */
package com.sysanex.network.model

/**
 * Only id, tripId, coordinates and label must be given; the rest default to empty strings, false,
 * null or zero.
 */
data class FleetMapUnit(
    val id: String,
    val tripId: String?,
    val lat: Double,
    val lng: Double,
    val label: String,
    val origin: String = "",
    val destination: String = "",
    val companyName: String = "",
    val status: String = "",
    val statusLabel: String = "",
    val statusShortLabel: String = "",
    val connected: Boolean = false,
    val driverName: String? = null,
    val lastGpsAt: String = "",
    val seatsAvailable: Int = 0,
)
