/*
 * Four trip steps in order, from creation through boarding and departure to transit.
 */
package com.sysanex.driverapp.trip

enum class HubPhaseStep {
    TripCreated,
    Boarding,
    Departure,
    InTransit,
}
