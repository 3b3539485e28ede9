/*
 * Holds an immutable summary of one trip: two identifiers, a route label and a phase string.
 */
package com.sysanex.network.model

data class ActiveTripSummary(
    val id: String,
    val readableId: String,
    val routeLabel: String,
    val phase: String,
)
