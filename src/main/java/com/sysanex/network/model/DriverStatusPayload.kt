/*
 * Holds a driver's presence and its label, plus nullable description, update time and GPS
 * intervals; both intervals default to null when omitted.
 */
package com.sysanex.network.model

data class DriverStatusPayload(
    val presence: String,
    val presenceLabel: String,
    val description: String?,
    val updatedAt: String?,
    val gpsSignalIntervalSeconds: Int? = null,
    val driverGpsSignalIntervalSeconds: Int? = null,
)
