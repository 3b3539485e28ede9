package com.sysanex.driverapp.ui

/** Decides MANUAL vs WAITING vs OFFLINE for the GPS presence indicator. */
object GpsPresenceState {
    /** Grace period to acquire a signal before showing OFFLINE. */
    const val ACQUIRE_GRACE_MS = 45_000L

    fun resolve(
        gpsActive: Boolean,
        hasFreshSignal: Boolean,
        msSinceAcquireStart: Long,
    ): GpsPresenceUi {
        // A fresh signal, or GPS being off, always shows Manual, whatever the elapsed time.
        if (!gpsActive || hasFreshSignal) return GpsPresenceUi.Manual
        // With a 45_000 ms grace period, 44_999 ms shows Waiting and 45_000 ms shows Offline.
        return if (msSinceAcquireStart < ACQUIRE_GRACE_MS) {
            GpsPresenceUi.Waiting
        } else {
            GpsPresenceUi.Offline
        }
    }
}
