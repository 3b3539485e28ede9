/*
 * Builds and shows a read-only passenger details dialog. formatMessage resolves every field of a
 * TripPassengerRow to display text, replacing blanks with "unknown" strings. It then fills one
 * template resource. showReadOnly wraps that text in a dialog that has only a close button, so
 * nothing here changes the passenger.
 */
package com.sysanex.driverapp.trip

import android.content.Context

import com.sysanex.driverapp.R
import com.sysanex.driverapp.ui.common.DriverDialogHelper

object PassengerDetailsHelper {
    fun formatMessage(context: Context, passenger: TripPassengerRow): String {
        // The display name is preferred. The title is used only when the name is blank or
        // whitespace.
        val name = passenger.displayName.ifBlank { passenger.title }
        val boarding =
            passenger.boardingStopLabel.ifBlank {
                context.getString(R.string.passenger_stop_unknown)
            }
        val alighting =
            passenger.alightingStopLabel.ifBlank {
                context.getString(R.string.alighting_stop_unknown)
            }
        val source =
            when (passenger.source) {
                PassengerSource.WalkOn -> context.getString(R.string.passenger_source_walk_on)
                PassengerSource.Reservation -> context.getString(R.string.passenger_source_reservation)
                PassengerSource.Unknown -> context.getString(R.string.passenger_source_unknown)
            }
        val fare =
            if (passenger.fareCents > 0) {
                TripPassengerRow.formatFareCents(passenger.fareCents)
            } else {
                context.getString(R.string.passenger_fare_unknown)
            }
        val status =
            when {
                passenger.isWaiting -> context.getString(R.string.passenger_status_waiting)
                passenger.isOnboard -> context.getString(R.string.passenger_status_onboard)
                passenger.isAlighted -> context.getString(R.string.passenger_status_alighted)
                passenger.status.isBlank() -> "—"
                else -> passenger.status
            }
        val seat =
            if (passenger.seatSlotNumber > 0) {
                context.getString(R.string.confirm_alighting_seat, passenger.seatSlotNumber)
            } else {
                ""
            }
        // The trim removes whitespace around the formatted text, which the template can leave, for
        // example when the seat argument is empty.
        return context.getString(
            R.string.passenger_details_body,
            name,
            boarding,
            alighting,
            source,
            fare,
            status,
            seat,
        ).trim()
    }

    fun showReadOnly(context: Context, passenger: TripPassengerRow) {
        // A row with a blank id silently opens no dialog.
        if (passenger.id.isBlank()) return
        DriverDialogHelper.alertBuilder(context)
            .setTitle(R.string.passenger_details_title)
            .setMessage(formatMessage(context, passenger))
            .setNegativeButton(R.string.passenger_details_close, null)
            .show()
    }
}
