/*
 * Room entity for one photo capture taken during a trip. It holds the local file path and size,
 * the capture time as millis and as ISO text, an optional position, and upload state with retry
 * bookkeeping.
 */
package com.sysanex.driverapp.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Because of the unique index on client_capture_id, a second row with the same id makes
 * TripCaptureDao.insert, which uses Room's default abort strategy, throw.
 */
@Entity(
    tableName = "trip_captures",
    indices = [
        Index(value = ["trip_id"]), Index(value = ["sync_status"]), Index(value = ["captured_at_ms"]),
        Index(value = ["trip_id", "sync_status"]), Index(value = ["client_capture_id"], unique = true)
    ]
)
/**
 * Each new instance draws a random UUID unless a clientCaptureId is passed, and copy() keeps the
 * existing one.
 */
data class TripCaptureEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "trip_id")
    val tripId: String,
    @ColumnInfo(name = "local_path")
    val localPath: String,
    @ColumnInfo(name = "file_size_bytes")
    val fileSizeBytes: Long,
    @ColumnInfo(name = "captured_at_ms")
    val capturedAtMs: Long,
    @ColumnInfo(name = "captured_at_iso")
    val capturedAtIso: String,
    @ColumnInfo(name = "client_capture_id")
    val clientCaptureId: String = UUID.randomUUID().toString(),
    val latitude: Double? = null,
    val longitude: Double? = null,
    @ColumnInfo(name = "sync_status")
    val syncStatus: String = "PENDING", // PENDING | SYNCING | SYNCED | FAILED
    @ColumnInfo(name = "attempt_count")
    val attemptCount: Int = 0,
    @ColumnInfo(name = "last_error")
    val lastError: String? = null,
    @ColumnInfo(name = "last_attempt_at_ms")
    val lastAttemptAtMs: Long? = null
)
