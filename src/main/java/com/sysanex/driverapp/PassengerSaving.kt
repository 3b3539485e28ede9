/*
 * Posts a new passenger for the current trip and route with the chosen stops and seat. On success
 * it closes the dialog, adds the returned row locally, refreshes, plays a sound and confirms. On
 * failure it shows the error and leaves the dialog open.
 */
package com.sysanex.driverapp

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar
import com.sysanex.driverapp.trip.TripPassengerRow

import kotlin.jvm.internal.Ref

internal suspend fun DriverTripActivity.savePassenger(
    settings: DriverSettings,
    boardingId: Ref.ObjectRef<String>,
    chosenAlight: String,
    seat: Int,
    dialog: AlertDialog,
) {
    api.postPassenger(
        settings.apiBaseUrl,
        settings.bearerToken,
        tripId,
        travelRouteId,
        boardingId.element,
        chosenAlight,
        seat,
    ).onSuccess { created ->
        dialog.dismiss()
        val row = TripPassengerRow.fromJson(created)
        // The row is added on the UI thread so it shows at once, before refreshPassengers runs.
        runOnUiThread {
            passengerAdapter.add(row)
            updateTripSummaryPassengersOnly()
        }
        refreshPassengers()
        passengerAddedSound.play(tripId)
        Snackbar.make(binding.root, R.string.passenger_saved, Snackbar.LENGTH_SHORT).show()
    }.onFailure { e ->
        Snackbar.make(binding.root, e.message.orEmpty(), Snackbar.LENGTH_LONG).show()
    }
}
