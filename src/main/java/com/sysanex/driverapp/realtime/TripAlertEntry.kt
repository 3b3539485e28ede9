/*
 * Holds one trip alert's time, text and sound flag, and formats that time as 24-hour hour:minute
 * in a given zone, defaulting to the device's.
 */
package com.sysanex.driverapp.realtime

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

data class TripAlertEntry(
    val timestampMillis: Long,
    val title: String,
    val body: String,
    val playsSound: Boolean
) {
    fun formattedTime(zoneId: java.time.ZoneId = java.time.ZoneId.systemDefault()): String {
        val formatter =
            DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()).withZone(zoneId)
        return formatter.format(Instant.ofEpochMilli(timestampMillis))
    }
}
