/*
 * Turns a route's JSON stop list into RouteStop values ordered by sort index. From that list it
 * derives which stops can be boarded and which can be alighted after a chosen boarding stop. The
 * fare for a segment is the alighting stop's priceCents minus the boarding stop's, floored at
 * zero; for example 850 − 300 gives 550. stopLabelWithFare shows that fare beside the stop name.
 */
package com.sysanex.driverapp.trip

import org.json.JSONArray
import org.json.JSONObject

object RouteStopUtils {

    fun parseStops(route: JSONObject): List<RouteStop> {
        val arr = route.optJSONArray("stops") ?: return emptyList()
        val out = ArrayList<RouteStop>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Entries without an id are skipped, and the label falls back from label to name to
            // the id.
            val id = o.optString("id", "").takeIf { it.isNotEmpty() } ?: continue
            val label = o.optString("label", "").ifBlank { o.optString("name", "").ifBlank { id } }
            // sortOrder takes precedence over sortIndex, and a stop with neither sorts as 0.
            val sort = o.optInt("sortOrder", o.optInt("sortIndex", 0))
            val price = o.optInt("priceCents", 0).coerceAtLeast(0)
            out.add(RouteStop(id, label, sort, price))
        }
        return out.sortedBy { it.sortIndex }
    }

    fun boardingChoices(stops: List<RouteStop>): List<RouteStop> =
        stops.filter { b -> stops.any { s -> s.sortIndex > b.sortIndex } }

    fun alightingForBoarding(stops: List<RouteStop>, boardingId: String): List<RouteStop> {
        val b = stops.find { it.id == boardingId } ?: return emptyList()
        return stops.filter { it.sortIndex > b.sortIndex }
    }

    fun fareCentsForSegment(boarding: RouteStop?, alighting: RouteStop?): Int {
        if (boarding == null || alighting == null) return 0
        return (alighting.priceCents - boarding.priceCents).coerceAtLeast(0)
    }

    fun stopLabelWithFare(stop: RouteStop, boarding: RouteStop?): String {
        val fare = fareCentsForSegment(boarding, stop)
        return if (fare > 0) {
            "${stop.name} — ${TripPassengerRow.formatFareCents(fare)}"
        } else stop.name
    }
}
