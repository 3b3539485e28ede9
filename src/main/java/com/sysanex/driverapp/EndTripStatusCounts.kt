/*
 * Counts this trip's stored captures as PENDING, FAILED and SYNCING, in that order, for the
 * end-trip gate. These are three separate queries, so the counts are not one snapshot.
 */
package com.sysanex.driverapp

import com.sysanex.driverapp.upload.EndTripPendingCaptureGate

internal suspend fun DriverTripActivity.countEndTripStatuses(): EndTripPendingCaptureGate.Counts {
    val dao = (application as DriverApp).database.tripCaptureDao()
    return EndTripPendingCaptureGate.Counts(
        dao.countStatusForTrip(tripId, "PENDING"),
        dao.countStatusForTrip(tripId, "FAILED"),
        dao.countStatusForTrip(tripId, "SYNCING")
    )
}
