/*
 * Room row for one timeline event, with a combined tripId and syncStatus index that serves the
 * DAO's unsent-per-trip filters.
 */
package com.sysanex.driverapp.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Driver-facing timeline event linked to [tripId]; [tripId] null means an idle alert.
 */
@Entity(
    tableName = "trip_events",
    indices = [Index("tripId"), Index("timestampMillis"), Index("syncStatus"), Index("tripId", "syncStatus")],
)
/**
 * An id of 0 lets Room generate the key on insert, and new rows start as PENDING with no attempts.
 */
data class TripEventEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val tripId: String?,
    val timestampMillis: Long,
    val title: String,
    val body: String,
    val playsSound: Boolean = false,
    val eventType: String = "alert",
    val syncStatus: String = "PENDING",
    val attemptCount: Int = 0,
    val lastError: String? = null,
)
