/*
 * Carries a looked-up order's passenger, seat count, route and nullable trip links, plus a flag
 * for confirming it on the active trip.
 */
package com.sysanex.network.model

data class BoardingOrderLookup(
    val orderId: String,
    val tripId: String?,
    val canConfirmOnActiveTrip: Boolean,
    val activeTripId: String?,
    val passengerName: String,
    val seatCount: Int,
    val routeLabel: String,
)
