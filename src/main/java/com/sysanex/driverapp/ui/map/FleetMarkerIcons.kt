/*
 * Picks a map marker for a fleet unit from its status and connection flag, then maps that marker
 * id to a drawable resource.
 */
package com.sysanex.driverapp.ui.map

import com.sysanex.driverapp.R
import com.sysanex.network.model.FleetMapUnit

object FleetMarkerIcons {
    private const val MARKER_NO_SIGNAL = "bus_no_signal"
    private const val MARKER_RIDE = "bus_ride"
    private const val MARKER_STOP = "bus_stop"
    private const val MARKER_OFFLINE = "bus_offline"
    private const val MARKER_PARKED = "bus_parked"

    fun resolveMarkerId(unit: FleetMapUnit): String {
        // A blank status is treated the same as "inactive".
        val status = unit.status.ifBlank { "inactive" }
        // Order matters. "inactive" wins over the connection check, and a disconnected unit with
        // status "parked" gets the no-signal marker, not the parked one.
        return when {
            status == "inactive" -> MARKER_OFFLINE
            status == "offline" -> MARKER_NO_SIGNAL
            !unit.connected -> MARKER_NO_SIGNAL
            status == "parked" -> MARKER_PARKED
            else -> MARKER_RIDE
        }
    }

    /**
     * Any id not listed here falls back to the offline drawable.
     */
    fun drawableFor(markerId: String): Int = when (markerId) {
        MARKER_NO_SIGNAL -> R.drawable.ic_fleet_bus_no_signal
        MARKER_STOP -> R.drawable.ic_fleet_bus_stop
        MARKER_OFFLINE -> R.drawable.ic_fleet_bus_offline
        MARKER_RIDE -> R.drawable.ic_fleet_bus_ride
        MARKER_PARKED -> R.drawable.ic_fleet_bus_parked
        else -> R.drawable.ic_fleet_bus_offline
    }
}
