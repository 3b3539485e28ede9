/*
 * Uploads a batch of due trip captures and records each outcome through the DAO. `run` computes a
 * stale cutoff and fetches either one trip's rows or a general batch with it. It returns early
 * through `UploadWorkDecision` when the batch is empty or credentials are missing. Otherwise each
 * capture is marked SYNCING before the upload call, then SYNCED or FAILED with a message. The
 * final outcome reports whether any capture failed.
 */
package com.sysanex.driverapp.upload

import com.sysanex.driverapp.data.TripCaptureDao
import com.sysanex.driverapp.data.TripCaptureEntity
import java.io.File

/** Uploads pending captures and records each attempt in [TripCaptureDao]. */
class CaptureUploadRunner(
    private val dao: TripCaptureDao,
    private val upload: suspend (TripCaptureEntity, File) -> Result<Unit>,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
    private val staleTtlMs: Long = CaptureSyncingRecovery.STALE_TTL_MS,
) {
    suspend fun run(tripIdFilter: String?, hasCredentials: Boolean): UploadWorkDecision.Outcome {
        // With now=1,000,000 and the default TTL of 120,000, the cutoff is 880,000; it is passed
        // to whichever query runs.
        val staleBefore = CaptureSyncingRecovery.staleBeforeMs(nowMs(), staleTtlMs)
        val batch =
            if (!tripIdFilter.isNullOrBlank()) {
                dao.getPendingForTrip(tripIdFilter, staleBefore)
            } else {
                dao.getPendingBatch(staleBefore)
            }
        // Without credentials, the fetched rows are returned untouched and keep their current
        // status.
        if (batch.isEmpty() || !hasCredentials) {
            return UploadWorkDecision.decideCapture(
                batchEmpty = batch.isEmpty(),
                hasCredentials = hasCredentials,
                anyFailure = false,
            )
        }
        var anyFailure = false
        for (capture in batch) {
            val file = File(capture.localPath)
            // A missing local file fails the row without calling `upload`, and the loop moves on.
            if (!file.exists()) {
                dao.markAttempt(capture.id, "FAILED", "missing file", nowMs())
                anyFailure = true
                continue
            }
            // The attempt time is stamped before uploading, so a process dying mid-upload leaves a
            // SYNCING row that `CaptureSyncingRecovery` treats as eligible once the TTL passes.
            dao.markAttempt(capture.id, "SYNCING", null, nowMs())
            val uploaded = upload(capture, file)
            if (uploaded.isSuccess) {
                dao.markStatus(capture.id, "SYNCED")
            } else {
                // If the failure carries no exception message, the generic text is stored instead.
                val msg = uploaded.exceptionOrNull()?.message ?: "upload failed"
                dao.markAttempt(capture.id, "FAILED", msg, nowMs())
                anyFailure = true
            }
        }
        return UploadWorkDecision.decideCapture(
            batchEmpty = false,
            hasCredentials = true,
            anyFailure = anyFailure,
        )
    }
}
