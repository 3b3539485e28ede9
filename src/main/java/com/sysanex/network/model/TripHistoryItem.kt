/*
 * Holds one trip-history booking as immutable values, with times and status kept as unparsed
 * strings.
 */
package com.sysanex.network.model

/**
 * The three guest fields default to empty strings when omitted.
 */
data class TripHistoryItem(
    val id: String,
    val tripId: String,
    val tripReadableId: String,
    val routeLabel: String,
    val origin: String,
    val destination: String,
    val companyName: String,
    val bookedAt: String,
    val seatCount: Int,
    val status: String,
    val tripStartedAt: String,
    val tripEndedAt: String,
    val guestName: String = "",
    val guestEmail: String = "",
    val guestPhone: String = "",
)
