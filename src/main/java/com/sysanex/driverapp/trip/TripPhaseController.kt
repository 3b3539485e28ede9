/*
 * Decides the current trip phase, saves it per trip through AppSettings and answers the UI's phase
 * checks. A valid API phase beats a valid stored one, which beats BoardingAtOrigin.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import com.sysanex.driverapp.AppSettings

/**
 * Resolves, persists and checks the trip phase; the API phase wins over the stored one.
 */
object TripPhaseController {

    /**
     * Unknown values are skipped as well as blank ones, so API "bogus" with stored "completed"
     * gives Completed.
     */
    fun resolve(
        storedPhase: String?,
        apiPhase: String?,
    ): TripPhase =
        TripPhase.fromApiOrNull(apiPhase?.trim())
            ?: TripPhase.fromApiOrNull(storedPhase?.trim())
            ?: TripPhase.BoardingAtOrigin

    fun persist(context: Context, tripId: String, phase: TripPhase) {
        AppSettings.setTripPhase(context, tripId, phase.apiValue)
    }

    /**
     * A non-empty but unknown stored value becomes BoardingAtOrigin through fromApi rather than
     * null.
     */
    fun readStored(context: Context, tripId: String): TripPhase? =
        AppSettings.getTripPhase(context, tripId)?.trim()?.takeIf { it.isNotEmpty() }?.let {
            TripPhase.fromApi(it)
        }

    /**
     * Departing is allowed only from boarding, and it always leads to InTransit.
     */
    fun canDepart(phase: TripPhase): Boolean =
        phase == TripPhase.BoardingAtOrigin

    fun phaseAfterDepart(): TripPhase = TripPhase.InTransit

    fun isBoardingUi(phase: TripPhase): Boolean =
        phase == TripPhase.BoardingAtOrigin

    fun isInTransitUi(phase: TripPhase): Boolean =
        phase == TripPhase.InTransit

    fun isCompleted(phase: TripPhase): Boolean =
        phase == TripPhase.Completed
}
