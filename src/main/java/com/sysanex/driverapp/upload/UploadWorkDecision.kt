package com.sysanex.driverapp.upload

/** Maps upload outcomes to success or retry for the upload worker. */
object UploadWorkDecision {

    enum class Outcome {
        SUCCESS,
        RETRY,
    }

    fun decide(
        batchEmpty: Boolean,
        hasCredentials: Boolean,
        anyFailure: Boolean,
    ): Outcome = when {
        // An empty batch counts as success even without credentials, so an idle run is never
        // retried.
        batchEmpty -> Outcome.SUCCESS
        // Missing credentials retry rather than fail, so pending points stay queued until settings
        // are filled in.
        !hasCredentials -> Outcome.RETRY
        anyFailure -> Outcome.RETRY
        else -> Outcome.SUCCESS
    }

    /** Same decision as [decide]. */
    fun decideCapture(
        batchEmpty: Boolean,
        hasCredentials: Boolean,
        anyFailure: Boolean,
    ): Outcome = decide(batchEmpty, hasCredentials, anyFailure)

}
