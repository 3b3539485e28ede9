/*
 * Describes one bus layout by its id, display name and number of seats.
 */
package com.sysanex.network.model

data class BusSchemaRow(
    val id: String,
    val name: String,
    val seatCount: Int,
)
