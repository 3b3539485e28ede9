/*
 * Uploads pending location points as background work: it loads a pending batch, limited to one
 * trip when a trip id is passed in, and checks that a base URL and token are set. It then uploads
 * the points grouped by trip key, marking each group SYNCING before the call and SYNCED or FAILED
 * after it. UploadWorkDecision turns the empty-batch, missing-credential and failure states into
 * WorkManager success or retry.
 */
package com.sysanex.driverapp.upload

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverApp
import com.sysanex.driverapp.GpsUploadFeedback
import com.sysanex.driverapp.data.LocationDao
import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.ui.TrackingUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val app = applicationContext as DriverApp
        val dao = app.database.locationDao()

        // A missing or blank trip id falls back to the unscoped pending batch.
        val tripScope = inputData.getString(KEY_TRIP_ID)?.trim().orEmpty()
        val points = if (tripScope.isNotEmpty()) {
            dao.getPendingBatchForTrip(tripScope)
        } else {
            dao.getPendingBatch()
        }
        val settings = AppSettings.read(applicationContext)
        val hasCredentials = settings.apiBaseUrl.isNotBlank() && settings.bearerToken.isNotBlank()

        // An empty batch succeeds even without credentials, so no retry is scheduled when there is
        // nothing to send.
        if (points.isEmpty()) {
            return@withContext UploadWorkDecision.decide(
                batchEmpty = true,
                hasCredentials = hasCredentials,
                anyFailure = false,
            ).toWorkResult()
        }

        // Missing credentials return retry before any point is marked, so the batch stays as it
        // was.
        if (!hasCredentials) {
            return@withContext UploadWorkDecision.decide(
                batchEmpty = false,
                hasCredentials = false,
                anyFailure = false,
            ).toWorkResult()
        }

        val api = PositionApi(settings.apiBaseUrl.trimEnd('/'), settings.bearerToken)

        var anyFailure = false
        var anySuccess = false
        // One timestamp is shared by all SYNCING marks, while failures record a fresh time per
        // group.
        val now = System.currentTimeMillis()
        val byScope = PositionBatchPayload.groupByTripKey(points)
        // A failed group does not stop the later groups, but a single failure makes the whole run
        // return retry.
        for (group in byScope.values) {
            markGroupAttempting(dao, group, now)
            val result = api.uploadBatch(group)
            if (result.success) {
                group.forEach { dao.markStatus(it.id, "SYNCED") }
                anySuccess = true
            } else {
                anyFailure = true
                val failNow = System.currentTimeMillis()
                group.forEach {
                    dao.markAttempt(it.id, "FAILED", result.errorMessage, failNow)
                }
            }
        }

        // Tracking state and the feedback toast update only when at least one group synced.
        if (anySuccess) {
            val intervals = AppSettings.getGpsUploadIntervals(applicationContext)
            val hasTrip = settings.tripId.isNotBlank()
            TrackingUiState.markUploadCompleted(intervals.uploadIntervalMs(hasTrip))
            GpsUploadFeedback.toastIfDue(applicationContext)
        }

        UploadWorkDecision.decide(
            batchEmpty = false,
            hasCredentials = true,
            anyFailure = anyFailure,
        ).toWorkResult()
    }

    private fun UploadWorkDecision.Outcome.toWorkResult(): Result = when (this) {
        UploadWorkDecision.Outcome.SUCCESS -> Result.success()
        UploadWorkDecision.Outcome.RETRY -> Result.retry()
    }

    /** Marks every point of the group as SYNCING before it is uploaded. */
    private suspend fun markGroupAttempting(
        dao: LocationDao,
        group: List<LocationEntity>,
        attemptedAt: Long,
    ) {
        group.forEach {
            dao.markAttempt(it.id, "SYNCING", null, attemptedAt)
        }
    }

    companion object {
        const val KEY_TRIP_ID = "trip_id"
    }
}
