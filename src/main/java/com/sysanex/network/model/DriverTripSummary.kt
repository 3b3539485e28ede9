package com.sysanex.network.model

/** Resumo de viagem. */
data class DriverTripSummary(
    val id: String,
    val readableId: String,
    val routeLabel: String,
    val origin: String,
    val destination: String,
    val startedAt: String,
    val endedAt: String,
    val status: String,
    val phase: String = "",
    val originLabel: String = "",
)
