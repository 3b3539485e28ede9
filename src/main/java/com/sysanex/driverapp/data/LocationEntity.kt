/*
 * Room entity for one recorded GPS fix in the locations table, with an optional trip id, a raw
 * sync status string and retry bookkeeping fields.
 */
package com.sysanex.driverapp.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "locations",
    indices = [Index("tripId"), Index("syncStatus"), Index("timestamp"), Index("tripId", "syncStatus")],
)
/**
 * With id left at 0, Room's autoGenerate assigns the row key on insert.
 */
data class LocationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val tripId: String? = null,
    val lat: Double,
    val lng: Double,
    val speed: Float,
    val speedKmh: Float? = null,
    val timestamp: Long,
    val syncStatus: String = "PENDING", // PENDING | SYNCING | SYNCED | FAILED
    val attemptCount: Int = 0,
    val lastError: String? = null,
    val lastAttemptAtMs: Long? = null
)
