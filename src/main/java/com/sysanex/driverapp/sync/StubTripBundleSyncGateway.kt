package com.sysanex.driverapp.sync

/** Placeholder gateway that always reports the trip bundle backend as unavailable. */
class StubTripBundleSyncGateway : TripBundleSyncGateway {
    /**
     * Never throws, so every trip still gets a PENDING row with this message.
     */
    override suspend fun syncTripBundle(tripId: String): TripBundleSyncResult =
        TripBundleSyncResult(
            accepted = false,
            message = "Trip bundle sync backend unavailable",
        )
}
