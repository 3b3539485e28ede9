/*
 * Summary from syncSelected: processed ids, what was queued, and gateway messages.
 */
package com.sysanex.driverapp.sync

data class TripSyncReport(
    val tripIds: List<String>,
    val locationsEnqueued: Boolean,
    val capturesEnqueued: Boolean,
    val bundleMessages: List<String>,
)
