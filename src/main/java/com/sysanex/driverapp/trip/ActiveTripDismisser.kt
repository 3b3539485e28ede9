/*
 * Ends a trip in two separate steps that callers invoke themselves. endOnServer asks the
 * repository to end the trip and returns its Result. clearLocalSession tears down local state: it
 * archives and logs the stored trip, wipes trip settings and capture state, then restores the idle
 * notifications.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverActionNotifier
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Ends the active trip on the server and clears the local trip session. */
object ActiveTripDismisser {

    suspend fun endOnServer(context: Context, tripId: String): Result<Unit> =
        TripRepository(context).endTrip(tripId)

    fun clearLocalSession(context: Context, markLocallyDismissed: Boolean = false) {
        // Read before clearActiveTrip below wipes it, so the archive and log still get the id.
        val tripId = AppSettings.read(context).tripId.trim()
        if (tripId.isNotBlank()) {
            if (markLocallyDismissed) {
                AppSettings.setLocallyDismissedTripId(context, tripId)
            }
            // Fire-and-forget: this returns before the archive write finishes, and failures never
            // reach the caller.
            CoroutineScope(Dispatchers.IO).launch {
                LocalTripArchiveRepository(context).markEnded(tripId, TripPhase.Completed.apiValue)
            }
            TripAlertLog.add(
                "Trip ended",
                tripId,
                false,
                "trip_lifecycle",
                tripId,
            )
        }
        // Runs even when no trip id is stored, so leftover trip state is still cleared.
        AppSettings.clearActiveTrip(context)
        TripAlertLog.clear()
        TripCaptureStatus.reset()
        TripCaptureService.stop(context)
        DriverActionNotifier.cancel(context)
        // The general driver notification starts again once the trip-specific one is cancelled
        // above.
        DriverNotificationManager.start(context)
        LocationTrackingService.refreshNotification(context)
    }
}
