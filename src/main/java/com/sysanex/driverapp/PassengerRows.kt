/*
 * Pushes a new passenger list into the adapter and refreshes only the passenger part of the trip
 * summary. Once the activity is finishing or destroyed it does nothing, so no views are touched.
 */
package com.sysanex.driverapp

import com.sysanex.driverapp.trip.TripPassengerRow

internal fun DriverTripActivity.applyPassengerRows(rows: List<TripPassengerRow>) {
    if (isFinishing || isDestroyed) return
    passengerAdapter.submit(rows)
    updateTripSummaryPassengersOnly()
}
