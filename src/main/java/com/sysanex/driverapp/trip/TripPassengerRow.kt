/*
 * Turns one passenger JSON object into an immutable display row for the trip manifest. fromJson
 * reads and trims the raw fields and works out the passenger source from the display name,
 * boarding time and status. It then builds a title and a " · "-joined subtitle from the stop
 * labels, seat, source and fare. Only the boarding and alighting timestamps drive the waiting,
 * onboard and alighted flags.
 */
package com.sysanex.driverapp.trip

import org.json.JSONObject

/**
 * One passenger row for the trip manifest UI, parsed from JSON.
 */
data class TripPassengerRow(
    val id: String,
    val displayName: String,
    val title: String,
    val subtitle: String,
    val seatSlotNumber: Int,
    val boardingStopId: String,
    val boardingStopLabel: String,
    val alightingStopId: String,
    val alightingStopLabel: String,
    val boardedAt: String,
    val alightedAt: String,
    val fareCents: Int,
    val status: String,
    val source: PassengerSource,
) {
    /**
     * Exactly one of the three flags is true for any row: alighted wins, then boarded means
     * onboard, and otherwise the passenger is waiting.
     */
    val isWaiting: Boolean get() = !isOnboard && !isAlighted
    val isOnboard: Boolean get() = boardedAt.isNotBlank() && !isAlighted
    /**
     * A non-blank alightedAt counts as alighted even when boardedAt is blank.
     */
    val isAlighted: Boolean get() = alightedAt.isNotBlank()

    companion object {
        private const val WALK_ON_DISPLAY_NAME = "Walk-on passenger"
        private const val CENTS_PER_CURRENCY_UNIT = 100

        // Missing keys fall back to empty strings, seat -1 and fare 0, and a negative fare is
        // raised to 0, so the derived labels never see null.
        fun fromJson(o: JSONObject): TripPassengerRow {
            val id = o.optString("id", "").trim()
            val displayName = o.optString("displayName", "").trim()
            val boarding = stopLabelAndId(o.optJSONObject("boardingStop"))
            val alighting = stopLabelAndId(o.optJSONObject("alightingStop"))
            val seat = o.optInt("seatSlotNumber", -1)
            val boardedAt = o.optString("boardedAt", "").trim()
            val alightedAt = o.optString("alightedAt", "").trim()
            val fareCents = o.optInt("fareCents", 0).coerceAtLeast(0)
            val status = o.optString("status", "").trim()
            val source = resolveSource(displayName, boardedAt, status)
            val routeTitle = routeTitle(boarding.label, alighting.label, displayName, id)
            // routeTitle equals displayName only when both stop labels are blank, so a non-blank
            // display name always becomes the title. For example, name "Ana" with stops "Plaza"
            // and "Pier" gives the title "Ana", and the route moves to the subtitle.
            val title = when {
                displayName.isNotBlank() && routeTitle != displayName -> displayName
                else -> routeTitle
            }
            // A missing or non-positive seat falls back to the status text, then to a dash.
            val seatLabel = when {
                seat > 0 -> "Seat $seat"
                status.isNotBlank() -> status
                else -> "—"
            }
            val subtitle = buildSubtitle(
                routeTitle = routeTitle,
                seatLabel = seatLabel,
                source = source,
                fareCents = fareCents,
                boardedAt = boardedAt,
                alightedAt = alightedAt,
            )
            return TripPassengerRow(
                id = id,
                displayName = displayName,
                title = title,
                subtitle = subtitle,
                seatSlotNumber = seat,
                boardingStopId = boarding.id,
                boardingStopLabel = boarding.label,
                alightingStopId = alighting.id,
                alightingStopLabel = alighting.label,
                boardedAt = boardedAt,
                alightedAt = alightedAt,
                fareCents = fareCents,
                status = status,
                source = source,
            )
        }

        // The checks run in order: the walk-on display name, then a reserved or confirmed status,
        // then a not-yet-boarded passenger counts as a reservation, and a boarded one with blank
        // status is a walk-on. For example, a boarded row with status "boarded" ends as Unknown.
        fun resolveSource(
            displayName: String,
            boardedAt: String,
            status: String,
        ): PassengerSource =
            when {
                displayName.equals(WALK_ON_DISPLAY_NAME, ignoreCase = true) -> PassengerSource.WalkOn
                status.equals("reserved", ignoreCase = true) ||
                    status.equals("confirmed", ignoreCase = true) -> PassengerSource.Reservation
                boardedAt.isBlank() -> PassengerSource.Reservation
                status.isBlank() -> PassengerSource.WalkOn
                else -> PassengerSource.Unknown
            }

        // Uses integer division and remainder, so 2550 gives 25.50 and 5 gives 0.05 after the
        // currency sign.
        fun formatFareCents(cents: Int): String {
            val major = cents / CENTS_PER_CURRENCY_UNIT
            val minor = cents % CENTS_PER_CURRENCY_UNIT
            return "₱%d.%02d".format(major, minor)
        }

        private data class StopInfo(val id: String, val label: String)

        // A null stop yields an empty id and label. The label falls back to the "name" key when
        // "label" is blank, and unlike the id it is not trimmed.
        private fun stopLabelAndId(stop: JSONObject?): StopInfo {
            val id = stop?.optString("id", "")?.trim().orEmpty()
            var label = stop?.optString("label", "").orEmpty()
            if (label.isBlank()) {
                label = stop?.optString("name").orEmpty()
            }
            return StopInfo(id = id, label = label)
        }

        private fun routeTitle(
            boardingLabel: String,
            alightingLabel: String,
            displayName: String,
            id: String,
        ): String =
            when {
                // Either label alone is enough, so one side of the arrow can be empty, as in
                // "Plaza → ".
                boardingLabel.isNotBlank() || alightingLabel.isNotBlank() ->
                    "$boardingLabel → $alightingLabel"
                displayName.isNotBlank() -> displayName
                id.isNotBlank() -> id
                else -> "—"
            }

        private fun buildSubtitle(
            routeTitle: String,
            seatLabel: String,
            source: PassengerSource,
            fareCents: Int,
            boardedAt: String,
            alightedAt: String,
        ): String {
            val parts = mutableListOf<String>()
            // The first part shows progress: alighted wins over boarded, and only an onboard row
            // shows its route here.
            when {
                alightedAt.isNotBlank() -> parts += "Alighted"
                boardedAt.isBlank() -> parts += "Waiting"
                else -> parts += routeTitle
            }
            parts += seatLabel
            val sourceLabel = when (source) {
                PassengerSource.WalkOn -> "Walk-on"
                PassengerSource.Reservation -> "Reservation"
                // Unknown sources add no part, nor does a zero fare below, so the joined text
                // never has empty separators.
                PassengerSource.Unknown -> ""
            }
            if (sourceLabel.isNotBlank()) parts += sourceLabel
            val fareLabel = if (fareCents > 0) formatFareCents(fareCents) else ""
            if (fareLabel.isNotBlank()) parts += fareLabel
            // For example, an onboard row with seat 4, a walk-on source and 2550 cents gives
            // "Plaza → Pier · Seat 4 · Walk-on · ₱25.50".
            return parts.joinToString(" · ")
        }
    }
}
