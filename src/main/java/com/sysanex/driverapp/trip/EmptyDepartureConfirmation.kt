package com.sysanex.driverapp.trip

import com.sysanex.driverapp.time.WireDateTimes

import java.time.Instant

/**
 * Confirm departure when it is earlier than the estimated departure time or when the
 * onboard count is below the expected passenger count.
 */
object EmptyDepartureConfirmation {

    fun shouldConfirm(
        enabled: Boolean,
        now: Instant,
        estimatedDepartAtIso: String?,
        onboardCount: Int,
        expectedPassengerCount: Int?,
    ): Boolean {
        if (!enabled) return false
        // A missing or blank estimate never counts as early.
        val departInstant = estimatedDepartAtIso?.takeIf { it.isNotBlank() }?.let { iso ->
            WireDateTimes.parseInstant(iso)
        }
        val isEarly = departInstant?.let { now.isBefore(it) } ?: false
        // A null or zero expected count disables the load check, so zero onboard alone never
        // prompts.
        val belowExpectedLoad = expectedPassengerCount != null &&
            expectedPassengerCount > 0 &&
            onboardCount < expectedPassengerCount
        return isEarly || belowExpectedLoad
    }
}
