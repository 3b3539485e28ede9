package com.sysanex.driverapp.trip

/**
 * Origin of a trip passenger, used to pick the source label.
 */
enum class PassengerSource {
    WalkOn,
    Reservation,
    Unknown,
}
