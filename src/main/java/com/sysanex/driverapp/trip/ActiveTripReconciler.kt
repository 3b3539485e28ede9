/*
 * Keeps the locally stored active trip in line with the trip the server reports as active. sync
 * reads the stored session, fetches the server's active trip, turns it into an ActiveTripSnapshot
 * and hands it to apply; a missing trip, or one whose phase counts as completed, becomes null.
 * apply weighs that snapshot against the stored trip id and a locally dismissed trip id, then
 * clears the local session, leaves it, or adopts the server trip, with all state held in
 * AppSettings.
 */
package com.sysanex.driverapp.trip

import android.content.Context

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.ActiveTripSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ActiveTripReconciler {

    /**
     * Returns true when a local session was cleared or a different trip id was adopted. The null
     * cases come first so later branches see a non-null trip. Example: stored "A", server "B" and
     * no dismissal reach the last branch, which adopts B and returns true; stored "B" with server
     * "B" rewrites the same metadata and returns false.
     */
    fun apply(context: Context, serverTrip: ActiveTripSnapshot?): Boolean {
        val local = AppSettings.read(context)
        val localTripId = local.tripId
        val dismissedTripId = AppSettings.getLocallyDismissedTripId(context)

        return when {
            serverTrip == null && localTripId.isBlank() -> {
                if (dismissedTripId.isNotBlank()) {
                    AppSettings.clearLocallyDismissedTripId(context)
                }
                false
            }
            serverTrip == null -> {
                ActiveTripDismisser.clearLocalSession(context)
                AppSettings.clearLocallyDismissedTripId(context)
                true
            }
            // The server still reports a trip the driver dismissed locally, so a local session
            // that exists is cleared again with the dismissal kept; otherwise nothing changes.
            dismissedTripId.isNotBlank() && dismissedTripId == serverTrip.tripId -> {
                if (localTripId.isNotBlank()) {
                    ActiveTripDismisser.clearLocalSession(context, markLocallyDismissed = true)
                    true
                } else {
                    false
                }
            }
            else -> {
                // A dismissal recorded for some other trip no longer applies, so it is dropped
                // before adopting.
                if (dismissedTripId.isNotBlank() && dismissedTripId != serverTrip.tripId) {
                    AppSettings.clearLocallyDismissedTripId(context)
                }
                adopt(context, serverTrip)
                localTripId != serverTrip.tripId
            }
        }
    }

    private fun adopt(context: Context, serverTrip: ActiveTripSnapshot) {
        AppSettings.setActiveTripMeta(
            context,
            tripId = serverTrip.tripId,
            routeLabel = serverTrip.routeLabel,
            travelRouteId = serverTrip.travelRouteId,
            busSeatCount = serverTrip.busSeatCount,
        )
        TripPhaseController.persist(context, serverTrip.tripId, serverTrip.phase)
        // The archive write runs in a new IO scope not tied to the caller, so apply returns
        // without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            LocalTripArchiveRepository(context).ensureLocalTrip(
                tripId = serverTrip.tripId,
                routeLabel = serverTrip.routeLabel,
                travelRouteId = serverTrip.travelRouteId,
                phase = serverTrip.phase.apiValue,
            )
        }
    }

    /**
     * With no token, no request is made and the result is success(false); a failed request stays a
     * failure, apply is not called and local state is left as it was.
     */
    suspend fun sync(context: Context, api: SysanexApi = SysanexApi.shared): Result<Boolean> {
        val session = AppSettings.read(context)
        if (session.bearerToken.isBlank()) {
            return Result.success(false)
        }
        return api.getActiveTrip(session.apiBaseUrl, session.bearerToken).map { activeTrip ->
            val snapshot = activeTrip?.toSnapshot(context, api)
            apply(context, snapshot)
        }
    }

    private suspend fun ActiveTripSummary.toSnapshot(
        context: Context,
        api: SysanexApi,
    ): ActiveTripSnapshot? {
        val parsedPhase = TripPhase.fromApiOrNull(phase) ?: TripPhase.fromApi(phase)
        // A completed phase is treated like no server trip, so apply clears any local session.
        if (TripPhaseController.isCompleted(parsedPhase)) {
            return null
        }
        val session = AppSettings.read(context)
        // For the trip already stored, the saved route id and seat count are reused and no detail
        // request is made.
        if (session.tripId == id) {
            return ActiveTripSnapshot(
                tripId = id,
                routeLabel = routeLabel.ifBlank { session.activeTripRouteLabel },
                travelRouteId = session.activeTripTravelRouteId,
                phase = parsedPhase,
                busSeatCount = AppSettings.getActiveTripBusSeatCount(context),
            )
        }
        // A failed detail request leaves detail null, which gives an empty travelRouteId and zero
        // seats.
        val detail = api.getDriverTripDetail(session.apiBaseUrl, session.bearerToken, id).getOrNull()
        if (detail != null) {
            AppSettings.mergeGpsUploadIntervalsFromJson(context, detail)
        }
        return ActiveTripSnapshot(
            tripId = id,
            routeLabel = routeLabel,
            travelRouteId = detail?.optJSONObject("travelRoute")?.optString("id").orEmpty(),
            phase = parsedPhase,
            busSeatCount = detail?.optJSONObject("seatSchema")?.optInt("seatCount", 0) ?: 0,
        )
    }
}
