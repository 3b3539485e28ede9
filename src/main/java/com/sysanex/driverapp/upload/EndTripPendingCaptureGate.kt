/*
 * Warns before ending a trip when any capture is still pending, failed or syncing, meaning their
 * total is above zero.
 */
package com.sysanex.driverapp.upload

object EndTripPendingCaptureGate {
    data class Counts(
        val pending: Int,
        val failed: Int,
        val syncing: Int
    ) {
        val total: Int get() = pending + failed + syncing
        fun shouldWarn(): Boolean = EndTripPendingCaptureGate.shouldWarn(total)
    }

    fun shouldWarn(pendingCount: Int): Boolean = pendingCount > 0
}
