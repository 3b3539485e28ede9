/*
 * Holds one activity record; description and metadata default to empty, while subjectType and
 * subjectId may be null.
 */
package com.sysanex.network.model

data class DriverActivityEntry(
    val id: String,
    val occurredAt: String,
    val action: String,
    val label: String,
    val description: String = "",
    val source: String,
    val subjectType: String?,
    val subjectId: String?,
    val metadata: Map<String, String> = emptyMap(),
)
