/*
 * Room access to locally recorded trips, keyed by tripId. A trip is inserted once, then its phase,
 * end time and sync state are changed field by field, or the whole row is replaced through update
 * or upsert.
 */
package com.sysanex.driverapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface LocalTripDao {
    /**
     * Returns the new row id, or -1 when a trip with the same tripId already exists and the insert
     * is skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIgnore(trip: LocalTripEntity): Long

    @Query("SELECT * FROM local_trips WHERE tripId = :tripId")
    suspend fun getById(tripId: String): LocalTripEntity?

    @Query("SELECT * FROM local_trips ORDER BY startedAtMs DESC")
    suspend fun listAll(): List<LocalTripEntity>

    @Query("DELETE FROM local_trips WHERE tripId IN (:tripIds)")
    suspend fun deleteByIds(tripIds: List<String>)

    @Query("UPDATE local_trips SET phase = :phase WHERE tripId = :tripId")
    suspend fun updatePhase(tripId: String, phase: String)

    @Query("UPDATE local_trips SET endedAtMs = :endedAtMs, phase = :phase WHERE tripId = :tripId")
    suspend fun markEnded(tripId: String, endedAtMs: Long, phase: String)

    /**
     * attemptBump is added to attemptCount, so a count of 2 with a bump of 1 becomes 3; passing 0
     * changes the status without counting an attempt.
     */
    @Query("UPDATE local_trips SET syncStatus = :status, lastError = :lastError, attemptCount = attemptCount + :attemptBump WHERE tripId = :tripId")
    suspend fun updateSyncState(tripId: String, status: String, lastError: String?, attemptBump: Int)

    /**
     * Matches by primary key and does nothing if the trip is absent, whereas upsert's REPLACE
     * deletes the existing row and inserts it again.
     */
    @Update
    suspend fun update(trip: LocalTripEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(trip: LocalTripEntity)
}
