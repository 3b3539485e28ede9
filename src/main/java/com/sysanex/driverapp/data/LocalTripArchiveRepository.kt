/*
 * Keeps trips and their location fixes, events and captures in the app database, with capture
 * files on disk, and runs every call on Dispatchers.IO. ensureLocalTrip creates or refreshes a
 * trip row, and updatePhase and markEnded move it forward. The insert methods add child rows for a
 * trip. listSummaries builds one summary per trip, plus a bucket for data tied to no trip, and
 * deleteLocalTrips removes rows and then files. Both of these read the current trip id from
 * AppSettings to mark or spare the active trip.
 */
package com.sysanex.driverapp.data

import android.content.Context
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local-only read/write store for trips, fixes, events, and captures.
 */
class LocalTripArchiveRepository(
    private val context: Context,
    private val database: AppDatabase = (context.applicationContext as DriverApp).database,
    private val fileStore: TripCaptureFileStore = TripCaptureFileStore.forApp(context),
) {
    /**
     * These are getters, so each use asks the database for its DAO again instead of holding one.
     */
    private val tripDao: LocalTripDao get() = database.localTripDao()
    private val locationDao: LocationDao get() = database.locationDao()
    private val eventDao: TripEventDao get() = database.tripEventDao()
    private val captureDao: TripCaptureDao get() = database.tripCaptureDao()

    suspend fun ensureLocalTrip(
        tripId: String,
        routeLabel: String,
        travelRouteId: String,
        phase: String,
        startedAtMs: Long = System.currentTimeMillis(),
    ) = withContext(Dispatchers.IO) {
        val existing = tripDao.getById(tripId)
        // A new trip starts as "PENDING" with the given start time. An existing row keeps its
        // start time and sync status.
        if (existing == null) {
            tripDao.insertIgnore(
                LocalTripEntity(
                    tripId = tripId,
                    routeLabel = routeLabel,
                    travelRouteId = travelRouteId,
                    phase = phase,
                    startedAtMs = startedAtMs,
                    syncStatus = "PENDING",
                ),
            )
        } else {
            // A blank argument keeps the stored value, so passing phase "" with a new label
            // changes only the label.
            tripDao.update(
                existing.copy(
                    routeLabel = routeLabel.ifBlank { existing.routeLabel },
                    travelRouteId = travelRouteId.ifBlank { existing.travelRouteId },
                    phase = phase.ifBlank { existing.phase },
                ),
            )
        }
    }

    suspend fun updatePhase(tripId: String, phase: String): Unit = withContext(Dispatchers.IO) {
        tripDao.updatePhase(tripId, phase)
    }

    suspend fun markEnded(tripId: String, phase: String, endedAtMs: Long = System.currentTimeMillis()): Unit =
        withContext(Dispatchers.IO) {
            tripDao.markEnded(tripId, endedAtMs, phase)
        }

    suspend fun insertLocation(entity: LocationEntity): Long = withContext(Dispatchers.IO) {
        locationDao.insert(entity)
    }

    suspend fun insertEvent(entity: TripEventEntity): Long = withContext(Dispatchers.IO) {
        eventDao.insert(entity)
    }

    suspend fun insertCapture(entity: TripCaptureEntity): Long = withContext(Dispatchers.IO) {
        captureDao.insert(entity)
    }

    suspend fun listSummaries(): List<LocalTripSummary> = withContext(Dispatchers.IO) {
        // A blank stored trip id becomes null, so no trip row is flagged active when no trip is
        // running.
        val activeTrip = AppSettings.read(context).tripId.trim().ifBlank { null }
        // Each trip row runs nine further queries, so the cost grows with the number of trips.
        val trips = tripDao.listAll().map { row ->
            val syncStatus = SyncStatus.fromRaw(row.syncStatus)
            val locations = locationDao.countForTrip(row.tripId)
            val events = eventDao.countForTrip(row.tripId)
            val captures = captureDao.countForTrip(row.tripId)
            val bytes = captureDao.totalBytesForTrip(row.tripId)
            // Pending is summed across the three child tables, so 3 unsent fixes, 1 event and 0
            // captures give 4.
            val pending = locationDao.countPendingForTrip(row.tripId) +
                eventDao.countPendingForTrip(row.tripId) +
                captureDao.countPendingForTrip(row.tripId)
            val avgSpeed = locationDao.avgSpeedKmhForTrip(row.tripId)
            val maxSpeed = locationDao.maxSpeedKmhForTrip(row.tripId)
            LocalTripSummary(
                tripId = row.tripId,
                routeLabel = row.routeLabel,
                phase = row.phase,
                startedAtMs = row.startedAtMs,
                endedAtMs = row.endedAtMs,
                syncStatus = syncStatus,
                locationCount = locations,
                eventCount = events,
                captureCount = captures,
                captureBytes = bytes,
                pendingCount = pending,
                avgSpeedKmh = avgSpeed,
                maxSpeedKmh = maxSpeed,
                isActive = row.tripId == activeTrip,
            )
        }

        val idleLocations = locationDao.countIdle()
        val idleEvents = eventDao.countIdle()
        // The idle bucket is built only when fixes or events exist without a trip. It has a null
        // trip id, a start time of 0 and no captures, and it comes before all trip summaries.
        val idleSummary = if (idleLocations > 0 || idleEvents > 0) {
            LocalTripSummary(
                tripId = null,
                routeLabel = "Idle GPS",
                phase = "",
                startedAtMs = 0L,
                endedAtMs = null,
                syncStatus = SyncStatus.PENDING,
                locationCount = idleLocations,
                eventCount = idleEvents,
                captureCount = 0,
                captureBytes = 0L,
                pendingCount = locationDao.countPendingIdle() + eventDao.countPendingIdle(),
                avgSpeedKmh = locationDao.avgSpeedKmhIdle(),
                maxSpeedKmh = locationDao.maxSpeedKmhIdle(),
                isActive = false,
            )
        } else {
            null
        }

        (idleSummary?.let { listOf(it) } ?: emptyList()) + trips
    }

    /** Deletes the given trips except the active one; "__idle__" selects data not tied to a trip. */
    suspend fun deleteLocalTrips(displayIds: Collection<String>): Int = withContext(Dispatchers.IO) {
        val active = AppSettings.read(context).tripId.trim()
        var deleted = 0
        // The "__idle__" marker and the active trip id are filtered out. Duplicate ids are not
        // removed, so each one counts toward the result.
        val tripIds = displayIds.mapNotNull { id ->
            when {
                id == "__idle__" -> null
                id == active -> null
                else -> id
            }
        }
        if (tripIds.isNotEmpty()) {
            // Capture paths must be read before their rows are deleted, because they cannot be
            // found afterwards. Files go only after all database rows are gone.
            val paths = captureDao.pathsForTrips(tripIds)
            captureDao.deleteForTrips(tripIds)
            eventDao.deleteForTrips(tripIds)
            locationDao.deleteForTrips(tripIds)
            tripDao.deleteByIds(tripIds)
            fileStore.deletePaths(paths)
            tripIds.forEach { fileStore.deleteTripFiles(it) }
            // The result counts requested ids, not rows removed, so ["a", "__idle__", active]
            // returns 2.
            deleted += tripIds.size
        }
        // Idle data is deleted even when no trip id survives the filter.
        if (displayIds.any { it == "__idle__" }) {
            locationDao.deleteIdle()
            eventDao.deleteIdle()
            deleted += 1
        }
        deleted
    }

    /**
     * Callers get the same store instance this repository deletes through.
     */
    fun captureFileStore(): TripCaptureFileStore = fileStore
}
