/*
 * Wraps the driver trip API calls, reading the base URL and bearer token from stored settings each
 * time. Depart and end add local phase handling: a successful depart saves the next phase, and a
 * failed end is checked again against the trip detail. resolvePhase combines the server detail
 * with the locally stored phase and saves the outcome unless the trip is completed.
 */
package com.sysanex.driverapp.data

import android.content.Context
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverSettings
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.BoardingEstimate
import com.sysanex.network.model.DriverTripPage
import org.json.JSONObject

class TripRepository(
    private val context: Context,
    private val api: SysanexApi = SysanexApi.shared,
) {
    /**
     * Settings are read on every call, so a changed token or base URL takes effect without
     * building a new repository.
     */
    private fun session(): DriverSettings = AppSettings.read(context)

    suspend fun getTrips(page: Int = 1): Result<DriverTripPage> {
        val s = session()
        return api.getDriverTrips(s.apiBaseUrl, s.bearerToken, page)
    }

    suspend fun getTripDetail(tripId: String): Result<JSONObject> {
        val s = session()
        return api.getDriverTripDetail(s.apiBaseUrl, s.bearerToken, tripId)
    }

    suspend fun depart(tripId: String): Result<Unit> {
        val s = session()
        return api.departTrip(s.apiBaseUrl, s.bearerToken, tripId).also { result ->
            if (result.isSuccess) {
                // The phase is saved only after the server accepts the departure, so a failed
                // depart leaves the stored phase unchanged.
                TripPhaseController.persist(
                    context,
                    tripId,
                    TripPhaseController.phaseAfterDepart(),
                )
            }
        }
    }

    suspend fun updateBoardingEstimate(
        tripId: String,
        estimatedDepartAt: String,
        expectedPassengerCount: Int?,
    ): Result<BoardingEstimate> = session().let { s ->
        api.updateBoardingEstimate(s.apiBaseUrl, s.bearerToken, tripId, estimatedDepartAt, expectedPassengerCount)
    }

    suspend fun startTrip(travelRouteId: String, busSchemaId: String): Result<String> =
        session().let { s ->
            api.startTrip(s.apiBaseUrl, s.bearerToken, travelRouteId, busSchemaId)
        }

    suspend fun endTrip(tripId: String): Result<Unit> {
        val s = session()
        val endResult = api.endTrip(s.apiBaseUrl, s.bearerToken, tripId)
        if (endResult.isSuccess) return endResult

        // If the detail fetch also fails it becomes null, and the original end error is returned.
        val detail = api.getDriverTripDetail(s.apiBaseUrl, s.bearerToken, tripId).getOrNull()
        return resolveEndTripResult(endResult, detail)
    }

    /**
     * A failed end request still counts as success when the trip detail shows the trip as ended.
     */
    fun resolveEndTripResult(
        endResult: Result<Unit>,
        detail: JSONObject?,
    ): Result<Unit> {
        if (endResult.isSuccess) return Result.success(Unit)
        return if (detail != null && isTripEnded(detail)) Result.success(Unit) else endResult
    }

    /**
     * Resolves the trip lifecycle phase, fetching the trip detail when none is given.
     */
    suspend fun resolvePhase(tripId: String, detail: JSONObject? = null): TripPhase {
        // A detail passed in by the caller skips the network fetch.
        val tripDetail = detail
            ?: getTripDetail(tripId).getOrNull()

        val phase = when {
            // Detail unavailable: fall back to the saved phase or the boarding default.
            tripDetail == null ->
                TripPhaseController.readStored(context, tripId)
                    ?: TripPhase.BoardingAtOrigin
            isTripEnded(tripDetail) -> TripPhase.Completed
            else -> {
                val stored = AppSettings.getTripPhase(context, tripId)
                // An absent server phase is passed as an empty string, leaving resolve to decide
                // from the stored value.
                TripPhaseController.resolve(
                    stored,
                    tripDetail.optString("phase", ""),
                )
            }
        }

        // Completed phases and the offline fallback are not saved, so a guess made without detail
        // never overwrites storage.
        if (!TripPhaseController.isCompleted(phase) && tripDetail != null) {
            TripPhaseController.persist(context, tripId, phase)
        }
        return phase
    }

    fun isTripEnded(detail: JSONObject): Boolean {
        val endedAt = detail.optString("endedAt", "").trim()
        // A JSON null can come back from optString as the text "null", which is treated as no
        // timestamp.
        val endedByTimestamp = endedAt.isNotEmpty() && !endedAt.equals("null", ignoreCase = true)
        val status = detail.optString("status", "").trim().lowercase()
        // For example, a status of " Completed " trims and lowercases to "completed" and counts as
        // ended.
        val endedByStatus = status == "completed" || status == "ended"
        val endedByPhase =
            TripPhase.fromApiOrNull(detail.optString("phase", "")) == TripPhase.Completed
        // Any one of the three signals is enough to treat the trip as ended.
        return endedByTimestamp || endedByStatus || endedByPhase
    }

}
