/*
 * Maps the three trip phases to their API strings. fromApi matches exactly and defaults to
 * BoardingAtOrigin, while fromApiOrNull trims first and returns null for blank or unknown values.
 */
package com.sysanex.driverapp.trip

/** Trip lifecycle phase and its API value. */
enum class TripPhase(val apiValue: String) {
    BoardingAtOrigin("boarding_at_origin"),
    InTransit("in_transit"),
    Completed("completed");

    companion object {
        fun fromApi(value: String?): TripPhase =
            entries.firstOrNull { it.apiValue == value } ?: BoardingAtOrigin

        fun fromApiOrNull(value: String?): TripPhase? {
            val v = value?.trim().orEmpty()
            if (v.isEmpty()) return null
            return entries.firstOrNull { it.apiValue == v }
        }
    }
}
