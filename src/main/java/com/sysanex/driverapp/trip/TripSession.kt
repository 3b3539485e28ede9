/*
 * Builds and carries the trip context (trip id, route label, travel route id) between screens.
 * resolve fills each field from intent extras first, then saved instance state, then the stored
 * active-trip settings. mergeFromIntent lays non-blank extras over an existing session.
 * writeToBundle and putExtras write the same three keys, so a later resolve can find them. persist
 * stores the session and, optionally, a phase, which readPhase reads back.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sysanex.driverapp.AppSettings

/**
 * Trip context passed between screens through intent extras, saved instance state and
 * the stored active-trip settings.
 */
data class TripSession(
    val tripId: String,
    val routeLabel: String,
    val travelRouteId: String,
) {
    fun persist(context: Context, phase: TripPhase? = null) {
        // The stored bus seat count is read and passed back unchanged, because setActiveTripMeta
        // takes it along with the trip fields.
        AppSettings.setActiveTripMeta(context, tripId, routeLabel, travelRouteId, AppSettings.getActiveTripBusSeatCount(context))
        phase?.let { TripPhaseController.persist(context, tripId, it) }
    }

    /**
     * With no stored phase for this trip id, the phase is BoardingAtOrigin.
     */
    fun readPhase(context: Context): TripPhase =
        TripPhaseController.readStored(context, tripId) ?: TripPhase.BoardingAtOrigin

    companion object {
        const val EXTRA_TRIP_ID = "trip_id"
        const val EXTRA_ROUTE_LABEL = "route_label"
        const val EXTRA_TRAVEL_ROUTE_ID = "travel_route_id"

        fun resolve(context: Context, intent: Intent, savedInstanceState: Bundle? = null): TripSession? {
            val prefs = AppSettings.read(context)
            val tripId = intent.getStringExtra(EXTRA_TRIP_ID)
                ?: savedInstanceState?.getString(EXTRA_TRIP_ID)
                ?: prefs.tripId.takeIf { it.isNotBlank() }
            // With no non-blank trip id from any source, no session exists. The other two fields
            // may still end as empty strings.
            if (tripId.isNullOrBlank()) return null
            // Blank values fall back to saved state, then to the stored active trip.
            val routeLabel = intent.getStringExtra(EXTRA_ROUTE_LABEL).orEmpty()
                .ifBlank { savedInstanceState?.getString(EXTRA_ROUTE_LABEL).orEmpty() }
                .ifBlank { prefs.activeTripRouteLabel }
            val travelRouteId = intent.getStringExtra(EXTRA_TRAVEL_ROUTE_ID).orEmpty()
                .ifBlank { savedInstanceState?.getString(EXTRA_TRAVEL_ROUTE_ID).orEmpty() }
                .ifBlank { prefs.activeTripTravelRouteId }
            return TripSession(tripId, routeLabel, travelRouteId)
        }

        /**
         * With a blank route_label and a travel_route_id of "R2", the session keeps its label and
         * takes "R2". A missing extra also keeps the session value.
         */
        fun mergeFromIntent(intent: Intent, session: TripSession): TripSession =
            TripSession(
                tripId = intent.getStringExtra(EXTRA_TRIP_ID)?.takeIf { it.isNotBlank() } ?: session.tripId,
                routeLabel = intent.getStringExtra(EXTRA_ROUTE_LABEL)?.takeIf { it.isNotBlank() } ?: session.routeLabel,
                travelRouteId = intent.getStringExtra(EXTRA_TRAVEL_ROUTE_ID)?.takeIf { it.isNotBlank() }
                    ?: session.travelRouteId,
            )

        /**
         * The keys match the intent extras, so resolve reads either source the same way.
         */
        fun writeToBundle(outState: Bundle, session: TripSession) {
            outState.putString(EXTRA_TRIP_ID, session.tripId)
            outState.putString(EXTRA_ROUTE_LABEL, session.routeLabel)
            outState.putString(EXTRA_TRAVEL_ROUTE_ID, session.travelRouteId)
        }

        fun putExtras(intent: Intent, session: TripSession) {
            intent.putExtra(EXTRA_TRIP_ID, session.tripId)
            intent.putExtra(EXTRA_ROUTE_LABEL, session.routeLabel)
            intent.putExtra(EXTRA_TRAVEL_ROUTE_ID, session.travelRouteId)
        }
    }
}
