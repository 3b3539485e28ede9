/*
 * Describes one travel route and derives a display label and a text search from its fields.
 * routeLabel falls back from the endpoints to the stops to the id. matchesQuery searches every
 * text field at once.
 */
package com.sysanex.network.model

import java.util.Locale

data class TravelRouteRow(
    val id: String,
    val origin: String,
    val destination: String,
    val companyName: String,
    val stopLabels: List<String> = emptyList()
) {
    /**
     * Example: origin A with a blank destination gives A; both blank with stops X and Y gives X →
     * Y.
     */
    val routeLabel: String
        get() {
            if (origin.isNotBlank() && destination.isNotBlank()) {
                return "$origin — $destination"
            }

            if (origin.isNotBlank()) {
                return origin
            }

            if (destination.isNotBlank()) {
                return destination
            }

            if (stopLabels.isNotEmpty()) {
                return stopLabels.joinToString(" → ")
            }

            return id
        }

    fun matchesQuery(rawQuery: String): Boolean {
        val query = rawQuery.trim().lowercase(Locale.ROOT)
        if (query.isEmpty()) return true
        val haystack = buildList {
            add(origin)
            add(destination)
            add(companyName)
            add(id)
            addAll(stopLabels)
        }.joinToString(" ").lowercase(Locale.ROOT)
        if (haystack.contains(query)) return true
        // Otherwise every whitespace-separated word must appear somewhere, in any order.
        val tokens = query.split(Regex("\\s+")).filter { it.isNotBlank() }
        return tokens.all { haystack.contains(it) }
    }
}
