/*
 * Room data access for stored location pings: upload batching and status tracking, the latest
 * position, and per-trip or idle-bucket counts, speed statistics and deletion. Rows marked PENDING
 * or FAILED both count as awaiting upload, so failed rows come back in the same batch queries and
 * are retried. Trip queries match on tripId, and pings with no trip have their own IS NULL
 * queries.
 */
package com.sysanex.driverapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface LocationDao {
    @Insert
    suspend fun insert(location: LocationEntity): Long

    /**
     * Returns the oldest rows first, so uploads go out in recording order, with at most limit rows
     * (100 by default).
     */
    @Query("SELECT * FROM locations WHERE syncStatus IN ('PENDING','FAILED') ORDER BY timestamp ASC LIMIT :limit")
    suspend fun getPendingBatch(limit: Int = 100): List<LocationEntity>

    @Query(
        "SELECT * FROM locations WHERE tripId = :tripId " +
            "AND syncStatus IN ('PENDING','FAILED') ORDER BY timestamp ASC LIMIT :limit",
    )
    suspend fun getPendingBatchForTrip(tripId: String, limit: Int = 100): List<LocationEntity>

    @Query("UPDATE locations SET syncStatus = :status WHERE id = :id")
    suspend fun markStatus(id: Long, status: String)

    /**
     * Records one upload try in a single statement: it sets the status and error, adds one to
     * attemptCount and stamps the attempt time.
     */
    @Query("UPDATE locations SET syncStatus = :status, lastError = :lastError, attemptCount = attemptCount + 1, lastAttemptAtMs = :attemptedAtMs WHERE id = :id")
    suspend fun markAttempt(id: Long, status: String, lastError: String?, attemptedAtMs: Long)

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM locations ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatest(): LocationEntity?

    // Per-trip queries.
    @Query("SELECT * FROM locations WHERE tripId = :tripId ORDER BY timestamp ASC")
    suspend fun listForTrip(tripId: String): List<LocationEntity>

    @Query("SELECT COUNT(*) FROM locations WHERE tripId = :tripId")
    suspend fun countForTrip(tripId: String): Int

    @Query("SELECT COUNT(*) FROM locations WHERE tripId = :tripId AND syncStatus IN ('PENDING','FAILED')")
    suspend fun countPendingForTrip(tripId: String): Int

    /**
     * Rows with a null speed are left out, and SQL AVG returns null when none remain, for example
     * on a trip with no speed readings.
     */
    @Query("SELECT AVG(speedKmh) FROM locations WHERE tripId = :tripId AND speedKmh IS NOT NULL")
    suspend fun avgSpeedKmhForTrip(tripId: String): Double?

    @Query("SELECT MAX(speedKmh) FROM locations WHERE tripId = :tripId AND speedKmh IS NOT NULL")
    suspend fun maxSpeedKmhForTrip(tripId: String): Double?

    // Idle bucket: pings with no trip. NULL never matches `= :value`,
    // so these get their own queries.
    @Query("SELECT COUNT(*) FROM locations WHERE tripId IS NULL")
    suspend fun countIdle(): Int

    @Query("SELECT COUNT(*) FROM locations WHERE tripId IS NULL AND syncStatus IN ('PENDING','FAILED')")
    suspend fun countPendingIdle(): Int

    @Query("SELECT AVG(speedKmh) FROM locations WHERE tripId IS NULL AND speedKmh IS NOT NULL")
    suspend fun avgSpeedKmhIdle(): Double?

    @Query("SELECT MAX(speedKmh) FROM locations WHERE tripId IS NULL AND speedKmh IS NOT NULL")
    suspend fun maxSpeedKmhIdle(): Double?

    @Query("DELETE FROM locations WHERE tripId IN (:tripIds)")
    suspend fun deleteForTrips(tripIds: List<String>)

    /**
     * Removes every ping that has no trip, whether or not it has been synced.
     */
    @Query("DELETE FROM locations WHERE tripId IS NULL")
    suspend fun deleteIdle()
}
