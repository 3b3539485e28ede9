/*
 * Uploads stored trip captures as a WorkManager job on the IO dispatcher. It reads an optional
 * trip id filter from the input data and reads the API settings. It then builds a
 * CaptureUploadRunner with the capture DAO and an upload lambda that sends each capture and its
 * file through SysanexApi. The runner's outcome is mapped to a WorkManager success or retry.
 */
package com.sysanex.driverapp.upload

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverApp
import com.sysanex.network.SysanexApi
import com.sysanex.network.TripCaptureUploadRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptureUploadWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val app = applicationContext as DriverApp
        val dao = app.database.tripCaptureDao()
        // Null, empty and whitespace-only ids all become null, e.g. " " trims to "" and then to
        // null, so the runner gets no filter rather than an empty one.
        val tripIdFilter = inputData.getString(KEY_TRIP_ID)?.trim().orEmpty().ifEmpty { null }
        val settings = AppSettings.read(applicationContext)
        // Both the base URL and the token must be non-blank; the runner receives this flag instead
        // of the worker failing here.
        val hasCredentials = settings.apiBaseUrl.isNotBlank() && settings.bearerToken.isNotBlank()

        val runner = CaptureUploadRunner(
            dao = dao,
            upload = { capture, file ->
                SysanexApi.shared.uploadTripCapture(
                    baseUrl = settings.apiBaseUrl,
                    token = settings.bearerToken,
                    request = TripCaptureUploadRequest(
                        tripId = capture.tripId,
                        jpegFile = file,
                        capturedAt = capture.capturedAtIso,
                        clientCaptureId = capture.clientCaptureId,
                        latitude = capture.latitude,
                        longitude = capture.longitude
                    )
                )
            }
        )

        toWorkResult(runner.run(tripIdFilter, hasCredentials))
    }

    private fun toWorkResult(outcome: UploadWorkDecision.Outcome): ListenableWorker.Result =
        when (outcome) {
            // Only two outcomes exist, so the worker never returns failure; work either finishes
            // or is retried.
            UploadWorkDecision.Outcome.SUCCESS -> ListenableWorker.Result.success()
            UploadWorkDecision.Outcome.RETRY -> ListenableWorker.Result.retry()
        }

    companion object {
        /**
         * Input data key that doWork reads as the optional trip filter.
         */
        const val KEY_TRIP_ID = "trip_id"

        const val UNIQUE_NAME = "trip_capture_upload"
    }
}
