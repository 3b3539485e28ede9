/*
 * Turns a failed passenger-alighting request into a localized message for the driver. The server
 * error codes below map to string resources. Any other error falls back to its own non-blank
 * message, and failing that to a generic alighting-failed string.
 */
package com.sysanex.driverapp.trip

import android.content.Context

import com.sysanex.driverapp.R
import com.sysanex.network.SysanexHttpException

object PassengerAlightingErrors {
    const val TRIP_NOT_ACTIVE = "error.trip_not_active"
    const val POSITION_REQUIRED = "error.strict_proximity_position_required"
    const val TOO_FAR = "error.alighting_too_far_from_stop"
    const val ALREADY_ALIGHTED = "error.passenger_already_alighted"
    const val PASSENGER_NOT_FOUND = "error.passenger_not_found"

    fun messageFor(context: Context, error: Throwable?): String {
        // The code is null when the error is null or is not a SysanexHttpException, so such errors
        // skip the mapping and reach the fallbacks below.
        val code = (error as? SysanexHttpException)?.errorCode
        val res =
            when (code) {
                TRIP_NOT_ACTIVE -> R.string.alighting_trip_not_active
                POSITION_REQUIRED -> R.string.alighting_location_required
                TOO_FAR -> R.string.alighting_too_far
                ALREADY_ALIGHTED -> R.string.passenger_already_alighted
                PASSENGER_NOT_FOUND -> R.string.alighting_passenger_not_found
                else -> null
            }
        // The order sets priority: a mapped code wins over the exception message, even a non-blank
        // one. A null error gets the generic string.
        return when {
            res != null -> context.getString(res)
            error?.message?.isNotBlank() == true -> error.message ?: context.getString(R.string.alighting_failed)
            else -> context.getString(R.string.alighting_failed)
        }
    }
}
