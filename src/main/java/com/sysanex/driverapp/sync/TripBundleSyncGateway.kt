package com.sysanex.driverapp.sync

/**
 * Backend contract for syncing the bundle of a single trip.
 */
interface TripBundleSyncGateway {
    /**
     * Called once per non-idle id; the returned message is stored and reported.
     */
    suspend fun syncTripBundle(tripId: String): TripBundleSyncResult
}
