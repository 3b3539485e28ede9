package com.sysanex.network.model

/** Estatísticas agregadas do motorista. */
data class DriverStats(
    val period: String,
    val from: String,
    val to: String,
    val tripCount: Int,
    val passengerCount: Int,
    val distanceKm: Double,
    val workMinutes: Int,
)
