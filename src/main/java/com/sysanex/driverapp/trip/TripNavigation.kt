/*
 * Builds intents that open DriverTripActivity, or the main screen, with a TripSession written into
 * the extras. The trip data comes either from explicit arguments or from the active-trip fields of
 * DriverSettings read through AppSettings. createTripIntent is the shared base, and each caller
 * adds its own launch flags. A blank tripId in settings means there is no active trip:
 * openExistingTrip then does nothing, and the notification intent targets MainActivity.
 */
package com.sysanex.driverapp.trip

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverSettings
import com.sysanex.driverapp.DriverTripActivity
import com.sysanex.driverapp.R
import com.sysanex.driverapp.ui.main.MainActivity

object TripNavigation {
    /**
     * Only openTrip sets this extra to true; intents built from settings never carry it.
     */
    const val EXTRA_FRESH_START = "fresh_start"

    /** Opens the trip screen for the active trip stored in [com.sysanex.driverapp.AppSettings]. */
    fun openExistingTrip(context: Context, settings: DriverSettings = AppSettings.read(context)) {
        // A blank id returns silently without starting any activity.
        if (settings.tripId.isBlank()) return
        context.startActivity(createOpenIntent(context, settings))
    }

    /**
     * Opens the trip screen for the given trip, marked as a fresh start.
     */
    fun openTrip(context: Context, tripId: String, routeLabel: String, travelRouteId: String) {
        val intent = Intent(context, DriverTripActivity::class.java)
        TripSession.putExtras(
            intent,
            TripSession(
                tripId = tripId,
                routeLabel = routeLabel,
                travelRouteId = travelRouteId,
            ),
        )
        intent.putExtra(EXTRA_FRESH_START, true)
        // With SINGLE_TOP, if the trip activity is already on top, it receives this intent through
        // onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startActivity(intent)
    }

    /**
     * Same as [openTrip] but applies the trip fade transition on [activity].
     */
    fun openTripWithTransition(activity: Activity, tripId: String, routeLabel: String, travelRouteId: String) {
        openTrip(activity, tripId, routeLabel, travelRouteId)
        // The transition is applied right after startActivity inside openTrip, which is when
        // overridePendingTransition affects that launch.
        activity.overridePendingTransition(R.anim.trip_fade_in, R.anim.trip_fade_out)
    }

    /**
     * Notification tap: trip intent when a trip is active, otherwise main screen.
     */
    fun createNotificationTripIntent(
        context: Context,
        settings: DriverSettings = AppSettings.read(context),
    ): Intent {
        // With no active trip, the tap goes to the main screen. REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking another one.
        if (settings.tripId.isBlank()) {
            val mainIntent = Intent(context, MainActivity::class.java)
            mainIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
            )
            return mainIntent
        }

        return createTripIntent(context, settings).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }
    }

    /**
     * The default argument reads settings on every call. The route label and travel route id come
     * from the active-trip fields, not from caller input.
     */
    fun createTripIntent(context: Context, settings: DriverSettings = AppSettings.read(context)): Intent {
        return Intent(context, DriverTripActivity::class.java).also {
            TripSession.putExtras(
                it,
                TripSession(
                    tripId = settings.tripId,
                    routeLabel = settings.activeTripRouteLabel,
                    travelRouteId = settings.activeTripTravelRouteId,
                ),
            )
        }
    }

    /**
     * Unlike the notification intent, this adds only SINGLE_TOP.
     */
    private fun createOpenIntent(context: Context, settings: DriverSettings): Intent {
        return createTripIntent(context, settings).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }
}
