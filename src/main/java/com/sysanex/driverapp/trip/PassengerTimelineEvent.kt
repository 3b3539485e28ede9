package com.sysanex.driverapp.trip

/** One timeline row derived from existing trip or roster facts. */
data class PassengerTimelineEvent(
    val kind: PassengerTimelineKind,
    val passengerId: String = "",
    val passengerName: String = "",
    val recordedAtIso: String,
    val epochMs: Long,
    val clockTime: String,
    val stopLabel: String = "",
    val seatSlotNumber: Int = 0,
    val fareCents: Int = 0,
    val detailLine: String = "",
)
