/*
 * Queues WorkManager uploads and a backend bundle sync for the chosen trips. syncSelected drives
 * the flow: for each id it calls both enqueue methods, which queue network-bound one-shot jobs
 * named by trip. It then awaits the gateway and stores the gateway's message on the local trip.
 * The id "__idle__" maps to one shared location job with no trip.
 */
package com.sysanex.driverapp.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.sysanex.driverapp.DriverApp
import com.sysanex.driverapp.upload.CaptureUploadWorker
import com.sysanex.driverapp.upload.UploadWorker

/**
 * Builds and enqueues sync work per trip using existing batch workers.
 */
class TripSyncCoordinator(
    private val context: Context,
    private val bundleGateway: TripBundleSyncGateway = StubTripBundleSyncGateway(),
) {
    private val appContext = context.applicationContext

    fun enqueueLocationUpload(tripId: String? = null) {
        val request = OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setInputData(
                Data.Builder().apply {
                    // Null, blank or "__idle__" ids add no trip_id.
                    if (!tripId.isNullOrBlank() && tripId != "__idle__") {
                        putString("trip_id", tripId)
                    }
                }.build(),
            )
            .build()
        // For example, "T7" gives "location_batch_upload-T7", while the idle cases share the bare
        // name; KEEP drops a new request while a job with the same name is unfinished.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            if (tripId.isNullOrBlank() || tripId == "__idle__") {
                LOCATION_UPLOAD_UNIQUE
            } else {
                "$LOCATION_UPLOAD_UNIQUE-$tripId"
            },
            LOCATION_UPLOAD_EXISTING_POLICY,
            request,
        )
    }

    fun enqueueCaptureUpload(tripId: String? = null) {
        val request = OneTimeWorkRequest.Builder(CaptureUploadWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .setInputData(
                Data.Builder().apply {
                    if (!tripId.isNullOrBlank() && tripId != "__idle__") {
                        putString("trip_id", tripId)
                    }
                }.build(),
            )
            .build()
        // Named like the location uploads, with the same KEEP behaviour.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            if (tripId.isNullOrBlank() || tripId == "__idle__") {
                "trip_capture_upload"
            } else {
                "trip_capture_upload-$tripId"
            },
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    /**
     * A repeated id queues nothing new while its jobs are unfinished, but it still calls the
     * gateway again and adds another message.
     */
    suspend fun syncSelected(displayIds: Collection<String>): TripSyncReport {
        val messages = mutableListOf<String>()
        for (displayId in displayIds) {
            // The idle entry gets only the shared location job, with no capture, bundle sync or
            // database update.
            if (displayId == "__idle__") {
                enqueueLocationUpload(null)
                continue
            }
            enqueueLocationUpload(displayId)
            enqueueCaptureUpload(displayId)
            // The reply's message is both reported and stored with state PENDING, whether or not
            // it was accepted; the cast below requires the application to be DriverApp.
            val bundle = bundleGateway.syncTripBundle(displayId)
            messages.add("$displayId: ${bundle.message}")
            (appContext as DriverApp).database.localTripDao().updateSyncState(
                displayId,
                "PENDING",
                bundle.message,
                1,
            )
        }
        // locationsEnqueued is true even for an empty collection, when nothing was queued.
        return TripSyncReport(
            tripIds = displayIds.toList(),
            locationsEnqueued = true,
            // Captures are only enqueued for real trips, not the idle entry.
            capturesEnqueued = displayIds.any { it != "__idle__" },
            bundleMessages = messages,
        )
    }

    companion object {
        private const val LOCATION_UPLOAD_UNIQUE = "location_batch_upload"

        internal val LOCATION_UPLOAD_EXISTING_POLICY = ExistingWorkPolicy.KEEP
    }
}
