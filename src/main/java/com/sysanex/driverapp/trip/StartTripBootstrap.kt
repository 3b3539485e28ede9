/*
 * Finishes starting a trip after the trip record exists. It clears the draft, saves the active
 * trip's meta and phase, creates the local archive entry, logs the start and sends the boarding
 * estimate. It then starts the notification and location services, opens the trip screen and
 * closes the calling activity. The caller supplies two UI hooks: one shows the current step label,
 * the other waits out a minimum loader time.
 */
package com.sysanex.driverapp.trip

import android.app.Activity
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import kotlinx.coroutines.delay

object StartTripBootstrap {

    /**
     * Pause after showing the opening step so its label is visible before navigation.
     */
    private const val STEP_TRANSITION_MS = 280L

    /**
     * Must run in a coroutine; every later step relies on params.tripId already existing.
     */
    suspend fun afterTripCreated(
        activity: Activity,
        tripRepository: TripRepository,
        params: StartTripCreatedParams,
        ensureMinimumLoaderDuration: suspend () -> Unit,
        updateStartingStep: (Int) -> Unit,
    ) {
        updateStartingStep(R.string.start_trip_step_tracking)
        TripDraftStore.clear(activity)

        AppSettings.setActiveTripMeta(
            activity,
            params.tripId,
            params.routeLabel,
            params.travelRouteId,
            params.busSeatCount,
        )
        // The trip begins in the boarding-at-origin phase, and the same phase's API value seeds
        // the local archive entry below.
        TripPhaseController.persist(activity, params.tripId, TripPhase.BoardingAtOrigin)

        val localTrips = LocalTripArchiveRepository(activity)
        localTrips.ensureLocalTrip(
            params.tripId,
            params.routeLabel,
            params.travelRouteId,
            TripPhase.BoardingAtOrigin.apiValue,
        )
        TripAlertLog.add("Trip started", params.routeLabel, false, "trip_lifecycle")
        tripRepository.updateBoardingEstimate(params.tripId, params.departAt, params.expectedPax)

        DriverNotificationManager.start(activity)
        LocationTrackingService.start(activity)

        // The minimum loader wait comes only after all setup and service starts, so the opening
        // label follows the real work.
        ensureMinimumLoaderDuration()
        updateStartingStep(R.string.start_trip_step_opening)
        delay(STEP_TRANSITION_MS)

        TripNavigation.openTripWithTransition(
            activity,
            params.tripId,
            params.routeLabel,
            params.travelRouteId,
        )
        // Finishes only when the activity is not already finishing, and replaces the default close
        // animation with the trip fade pair.
        if (!activity.isFinishing) {
            activity.finish()
            activity.overridePendingTransition(R.anim.trip_fade_in, R.anim.trip_fade_out)
        }
    }
}
