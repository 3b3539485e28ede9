/*
 * Room queries over trip_captures that feed capture uploads. getPendingForTrip and getPendingBatch
 * pick work oldest first, markStatus and markAttempt record each outcome, and the count queries
 * report per-trip progress. A SYNCING row whose last attempt is at or before the caller's
 * staleBeforeMs cutoff, or has no attempt time, is picked up again. For trip cleanup,
 * pathsForTrips must run before deleteForTrips, because the paths are gone once the rows are
 * deleted.
 */
package com.sysanex.driverapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TripCaptureDao {
    @Insert
    suspend fun insert(capture: TripCaptureEntity): Long

    @Query(
        """
        SELECT * FROM trip_captures
        WHERE trip_id = :tripId
        ORDER BY captured_at_ms DESC, id DESC
        """
    )
    suspend fun listForTrip(tripId: String): List<TripCaptureEntity>

    /**
     * Compares status case-sensitively, unlike the UPPER() queries, so a lowercase 'pending' row
     * is not counted here; SYNCING rows never count.
     */
    @Query(
        """
        SELECT COUNT(*) FROM trip_captures
        WHERE trip_id = :tripId AND sync_status IN ('PENDING', 'FAILED')
        """
    )
    suspend fun countPendingForTrip(tripId: String): Int

    @Query(
        """
        SELECT COUNT(*) FROM trip_captures
        WHERE trip_id = :tripId
        """
    )
    suspend fun countForTrip(tripId: String): Int

    /**
     * Only the column side is upper-cased, so status must be passed in uppercase; for example,
     * "Synced" matches no row.
     */
    @Query(
        """
        SELECT COUNT(*) FROM trip_captures
        WHERE trip_id = :tripId AND UPPER(sync_status) = :status
        """
    )
    suspend fun countStatusForTrip(tripId: String, status: String): Int

    /**
     * Oldest first; FAILED rows are returned with PENDING ones so they get retried, and so are
     * SYNCING rows whose last attempt is at or before staleBeforeMs.
     */
    @Query(
        """
        SELECT * FROM trip_captures
        WHERE trip_id = :tripId
          AND (UPPER(sync_status) IN ('PENDING', 'FAILED')
            OR (UPPER(sync_status) = 'SYNCING' AND (last_attempt_at_ms IS NULL OR last_attempt_at_ms <= :staleBeforeMs)))
        ORDER BY captured_at_ms ASC, id ASC
        LIMIT :limit
        """
    )
    suspend fun getPendingForTrip(tripId: String, staleBeforeMs: Long, limit: Int = 50): List<TripCaptureEntity>

    /**
     * Spans all trips, oldest first, FAILED rows and stale SYNCING rows included.
     */
    @Query(
        """
        SELECT * FROM trip_captures
        WHERE (UPPER(sync_status) = 'PENDING' OR UPPER(sync_status) = 'FAILED'
            OR (UPPER(sync_status) = 'SYNCING' AND (last_attempt_at_ms IS NULL OR last_attempt_at_ms <= :staleBeforeMs)))
        ORDER BY captured_at_ms ASC
        LIMIT :limit
        """
    )
    /**
     * Orders only by captured_at_ms, so rows with the same capture time come back in no fixed
     * order; the default limit is 20.
     */
    suspend fun getPendingBatch(staleBeforeMs: Long, limit: Int = 20): List<TripCaptureEntity>

    /**
     * Leaves attempt_count, last_error and last_attempt_at_ms unchanged, so marking a row SYNCING
     * here while its last_attempt_at_ms is null makes the pending queries select it again right
     * away.
     */
    @Query("UPDATE trip_captures SET sync_status = :status WHERE id = :id")
    suspend fun markStatus(id: Long, status: String)

    @Query(
        """
        UPDATE trip_captures
        SET sync_status = :status, attempt_count = attempt_count + 1, last_error = :lastError, last_attempt_at_ms = :attemptedAtMs
        WHERE id = :id
        """
    )
    /**
     * attempt_count is incremented in SQL, so each call adds one attempt; lastError overwrites the
     * old value, and passing null clears it.
     */
    suspend fun markAttempt(id: Long, status: String, lastError: String?, attemptedAtMs: Long)

    /**
     * COALESCE turns the NULL that SUM returns for a trip with no rows into 0.
     */
    @Query("SELECT COALESCE(SUM(file_size_bytes), 0) FROM trip_captures WHERE trip_id = :tripId")
    suspend fun totalBytesForTrip(tripId: String): Long

    @Query("DELETE FROM trip_captures WHERE trip_id IN (:tripIds)")
    suspend fun deleteForTrips(tripIds: List<String>)

    @Query("SELECT local_path FROM trip_captures WHERE trip_id IN (:tripIds)")
    suspend fun pathsForTrips(tripIds: List<String>): List<String>
}
