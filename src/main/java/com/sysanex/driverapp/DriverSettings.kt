/*
 * Holds one immutable bundle of driver connection, trip and identity values, where the company,
 * driver and user ids may be null.
 */
package com.sysanex.driverapp

data class DriverSettings(
    val apiBaseUrl: String,
    val bearerToken: String,
    val tripId: String,
    val activeTripRouteLabel: String,
    val activeTripTravelRouteId: String,
    val username: String,
    val role: String,
    val email: String,
    val fullName: String,
    val companyId: String?,
    val driverId: String?,
    val userId: String?,
)
