/*
 * Builds position upload JSON and groups location rows by trip. groupByTripKey groups on the
 * trimmed trip id, so null and blank trips share the empty key. buildJson puts the newest row's
 * coordinates at top level and lists the older rows under points.
 */
package com.sysanex.driverapp.upload

import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.time.WireDateTimes
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds JSON body for [PositionApi] trip vs on-duty paths.
 * Top-level fields duplicate the newest point.
 */
object PositionBatchPayload {

    fun groupByTripKey(locations: List<LocationEntity>): Map<String, List<LocationEntity>> =
        if (locations.isEmpty()) emptyMap()
        else locations.groupBy { it.tripId?.trim().orEmpty() }

    /**
     * @return null when there is nothing to upload
     */
    fun buildJson(locations: List<LocationEntity>): JSONObject? {
        if (locations.isEmpty()) return null
        // Newest means highest id, not latest timestamp; e.g. ids 7, 3, 5 give main 7 and points
        // 3, 5.
        val ordered = locations.sortedBy { it.id }
        val main = ordered.last()
        val tripId = main.tripId?.trim().orEmpty()
        val json = JSONObject()
            .put("latitude", main.lat)
            .put("longitude", main.lng)
            .put("recordedAt", formatRecordedAt(main.timestamp))
        // Null or blank trip ids leave out tripId, which matches PositionApi sending those rows to
        // me/live-signals.
        if (tripId.isNotEmpty()) {
            json.put("tripId", tripId)
        }
        if (ordered.size > 1) {
            val arr = JSONArray()
            // Stopping before lastIndex keeps the top-level point out of the array.
            for (i in 0 until ordered.lastIndex) {
                val p = ordered[i]
                arr.put(
                    JSONObject()
                        .put("latitude", p.lat)
                        .put("longitude", p.lng)
                        .put("recordedAt", formatRecordedAt(p.timestamp))
                )
            }
            json.put("points", arr)
        }
        return json
    }

    /** Formats epoch millis as a UTC timestamp. */
    fun formatRecordedAt(epochMs: Long): String = WireDateTimes.formatUtcZ(epochMs)
}
