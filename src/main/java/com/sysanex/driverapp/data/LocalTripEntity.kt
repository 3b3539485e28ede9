/*
 * Stores one locally recorded trip for Room, with route, phase, timing and upload state.
 */
package com.sysanex.driverapp.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "local_trips",
    indices = [Index("startedAtMs"), Index("syncStatus"), Index("endedAtMs")],
)
/**
 * endedAtMs stays null while the trip is open; syncStatus starts as PENDING with zero attempts.
 */
data class LocalTripEntity(
    @PrimaryKey val tripId: String,
    val routeLabel: String = "",
    val travelRouteId: String = "",
    val phase: String = "",
    val startedAtMs: Long,
    val endedAtMs: Long? = null,
    val syncStatus: String = "PENDING",
    val lastError: String? = null,
    val attemptCount: Int = 0,
)
