package com.sysanex.driverapp.trip

/** Timeline event categories; declaration order breaks ties between events at the same time. */
enum class PassengerTimelineKind {
    /**
     * Reordering these changes tie order; Started must precede Boarding, which shares its
     * timestamp.
     */
    Started,
    Boarding,
    Departure,
    Boarded,
    Alighted,
    Ended,
}
