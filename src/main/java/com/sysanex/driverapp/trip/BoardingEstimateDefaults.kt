package com.sysanex.driverapp.trip

import com.sysanex.driverapp.time.WireDateTimes

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.floor

object BoardingEstimateDefaults {

    private const val SECONDS_PER_MINUTE = 60L
    const val DEPART_OFFSET_MINUTES = 20L
    private const val EXPECTED_LOAD_FRACTION = 0.30

    /**
     * Now plus 20 × 60 = 1200 seconds, formatted in UTC.
     */
    fun defaultDepartAt(): String =
        WireDateTimes.formatUtcZ(Instant.now().plusSeconds(DEPART_OFFSET_MINUTES * SECONDS_PER_MINUTE))

    /** ~30% of seat capacity, rounded down. */
    fun defaultExpectedPassengers(seatCount: Int): Int {
        if (seatCount <= 0) return 0
        // For example, 15 seats gives 4.5, which floors to 4.
        return floor(seatCount * EXPECTED_LOAD_FRACTION).toInt()
    }

    /**
     * Shown in the device's zone. An unparseable value is shown as the raw string.
     */
    fun formatDepartLabel(iso: String): String =
        runCatching {
            ZonedDateTime.parse(iso).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()))
        }.getOrElse { iso }

    /** Uses the parsed value when it is a non-negative number; otherwise [defaultExpectedPassengers]. */
    fun resolveExpectedPassengers(raw: String?, seatCount: Int): Int {
        // "0" is accepted; blank, non-numeric or negative input uses the default.
        val parsed = raw?.trim()?.toIntOrNull()
        if (parsed != null && parsed >= 0) return parsed
        return defaultExpectedPassengers(seatCount)
    }
}
