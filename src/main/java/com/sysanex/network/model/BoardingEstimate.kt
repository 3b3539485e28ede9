/*
 * Pairs an optional departure time string with an optional expected passenger count, and either
 * may be null.
 */
package com.sysanex.network.model

data class BoardingEstimate(
    val estimatedDepartAt: String?,
    val expectedPassengerCount: Int?,
)
