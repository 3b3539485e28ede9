/*
 * Immutable value of status, version and time strings; only lastMigration may be null.
 */
package com.sysanex.network.model

data class HealthStatusDto(
    val status: String,
    val version: String,
    val createdAt: String,
    val lastMigration: String?,
    val timestamp: String,
)
