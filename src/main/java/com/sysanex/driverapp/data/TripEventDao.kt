/*
 * Room access to the trip_events table, where rows belong to a trip by tripId or, when tripId is
 * null, to the idle set. The unsent queries match both PENDING and FAILED, so failed rows stay due
 * for retry.
 */
package com.sysanex.driverapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TripEventDao {
    @Insert
    suspend fun insert(event: TripEventEntity): Long

    @Query(
        """
        SELECT * FROM trip_events
        WHERE tripId = :tripId AND syncStatus IN ('PENDING', 'FAILED')
        ORDER BY id ASC
        LIMIT :limit
        """,
    )
    /**
     * Oldest unsent rows come first by id, at most 200 by default.
     */
    suspend fun getPendingForTrip(tripId: String, limit: Int = 200): List<TripEventEntity>

    @Query(
        """
        SELECT * FROM trip_events
        WHERE tripId = :tripId
        ORDER BY timestampMillis DESC
        LIMIT :limit
        """,
    )
    suspend fun listRecentForTrip(tripId: String, limit: Int = 40): List<TripEventEntity>

    /**
     * attemptBump is added to attemptCount, so a count of 2 with a bump of 1 becomes 3, and a bump
     * of 0 changes only status and error.
     */
    @Query("UPDATE trip_events SET syncStatus = :status, lastError = :lastError, attemptCount = attemptCount + :attemptBump WHERE id = :id")
    suspend fun updateSyncState(id: Long, status: String, lastError: String?, attemptBump: Int)

    @Query("SELECT COUNT(*) FROM trip_events WHERE tripId = :tripId")
    suspend fun countForTrip(tripId: String): Int

    @Query("SELECT COUNT(*) FROM trip_events WHERE tripId IS NULL")
    suspend fun countIdle(): Int

    @Query("SELECT COUNT(*) FROM trip_events WHERE tripId = :tripId AND syncStatus IN ('PENDING', 'FAILED')")
    suspend fun countPendingForTrip(tripId: String): Int

    @Query("SELECT COUNT(*) FROM trip_events WHERE tripId IS NULL AND syncStatus IN ('PENDING', 'FAILED')")
    suspend fun countPendingIdle(): Int

    /**
     * A null tripId never matches IN, so idle rows are removed only by deleteIdle.
     */
    @Query("DELETE FROM trip_events WHERE tripId IN (:tripIds)")
    suspend fun deleteForTrips(tripIds: List<String>)

    @Query("DELETE FROM trip_events WHERE tripId IS NULL")
    suspend fun deleteIdle()
}
