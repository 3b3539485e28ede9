/*
 * Covers the driver's supporting calls: the active trip, stats, activity history, boarding orders,
 * Mercure real-time settings, live position signals and place-name lookup. Each method runs on the
 * IO dispatcher, builds an authorized request through SysanexApi, passes it to api.execute and
 * maps the body text into a model. runCatching turns any exception into a failed Result. Missing
 * JSON fields mostly fall back to defaults such as empty strings, zeros or the request's own
 * arguments instead of failing. parseMetadata converts each activity entry's metadata object into
 * a string map.
 */
package com.sysanex.network

import com.sysanex.network.model.DriverActivityEntry
import com.sysanex.network.model.DriverActivityPage
import com.sysanex.network.model.DriverMercureConfig
import com.sysanex.network.model.DriverStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

private const val HTTP_OK = 200

private const val HTTP_NO_CONTENT = 204

/** Copies every non-null metadata entry as its string form. */
private fun parseMetadata(obj: JSONObject?): Map<String, String> {
    if (obj == null) return emptyMap()
    return buildMap {
        val keys = obj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            val v = obj.opt(k)
            // JSON null and absent values are skipped. Other values, including nested objects and
            // arrays, are stored as their toString text, so {"seats":3} yields "3".
            if (v != null && v != JSONObject.NULL) {
                put(k, v.toString())
            }
        }
    }
}

internal object SysanexDriverSupportEndpoints {
    /**
     * Both 200 and 204 are passed as acceptable, and the result is either null or the parsed
     * summary.
     */
    suspend fun getActiveTrip(api: SysanexApi, baseUrl: String, token: String) = withContext(Dispatchers.IO) {
        runCatching {
            val body = api.execute(
                api.authorizedGet(baseUrl, token, "/api/driver/trips/active"),
                expectedCodes = setOf(HTTP_OK, HTTP_NO_CONTENT)
            )
            // A blank body means there is no active trip.
            if (body.isBlank()) null else SysanexResponseParsers.parseActiveTripSummary(body)
        }
    }

    suspend fun getDriverStats(api: SysanexApi, baseUrl: String, token: String, period: String) =
        withContext(Dispatchers.IO) {
            runCatching {
                // period is interpolated into the query unencoded. If the reply omits period, the
                // requested one is kept, and every missing count or distance defaults to zero.
                val json = JSONObject(api.execute(api.authorizedGet(baseUrl, token, "/api/driver/stats?period=$period")))
                DriverStats(
                    period = json.optString("period", period),
                    from = json.optString("from", ""),
                    to = json.optString("to", ""),
                    tripCount = json.optInt("tripCount", 0),
                    passengerCount = json.optInt("passengerCount", 0),
                    distanceKm = json.optDouble("distanceKm", 0.0),
                    workMinutes = json.optInt("workMinutes", 0)
                )
            }
        }

    suspend fun getDriverActivity(api: SysanexApi, baseUrl: String, token: String, page: Int = 1, limit: Int = 30) =
        withContext(Dispatchers.IO) {
            runCatching {
                val json = JSONObject(
                    api.execute(api.authorizedGet(baseUrl, token, "/api/driver/activity?page=$page&limit=$limit"))
                )
                // A missing items array is treated as empty, and entries that are not JSON objects
                // are skipped, so mappedItems can be shorter than the raw array.
                val items = json.optJSONArray("items") ?: JSONArray()
                val mappedItems = buildList {
                    for (index in 0 until items.length()) {
                        val item = items.optJSONObject(index) ?: continue
                        // Blank subject fields become null rather than empty strings.
                        add(
                            DriverActivityEntry(
                                id = item.optString("id", ""),
                                occurredAt = item.optString("occurredAt", ""),
                                action = item.optString("action", ""),
                                label = item.optString("label", ""),
                                description = item.optString("description", ""),
                                source = item.optString("source", ""),
                                subjectType = item.optString("subjectType", "").takeIf { it.isNotBlank() },
                                subjectId = item.optString("subjectId", "").takeIf { it.isNotBlank() },
                                metadata = parseMetadata(item.optJSONObject("metadata"))
                            )
                        )
                    }
                }

                // Paging fields fall back to the requested page and limit, to one page, and to a
                // total equal to the items on this page. For example, an empty reply at page 2,
                // limit 30 gives page 2, pages 1, total 0, limit 30.
                DriverActivityPage(
                    items = mappedItems,
                    page = json.optInt("page", page),
                    pages = json.optInt("pages", 1),
                    total = json.optInt("total", mappedItems.size),
                    limit = json.optInt("limit", limit)
                )
            }
        }

    suspend fun getBoardingOrder(api: SysanexApi, baseUrl: String, token: String, orderId: String) =
        withContext(Dispatchers.IO) {
            runCatching {
                SysanexResponseParsers.parseBoardingOrder(
                    api.execute(api.authorizedGet(baseUrl, token, "/api/driver/boarding-orders/$orderId"))
                )
            }
        }

    suspend fun confirmBoarding(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        orderId: String,
        latitude: Double? = null,
        longitude: Double? = null
    ) = withContext(Dispatchers.IO) {
        runCatching {
            // Coordinates are optional, and with neither given the POST body is {}.
            val body = JSONObject().apply {
                latitude?.let { put("latitude", it) }
                longitude?.let { put("longitude", it) }
            }
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/boarding-orders/$orderId/confirm-boarding"))
                .header("Authorization", api.bearer(token))
                .post(body.toString().toRequestBody(api.jsonMediaType))
                .build()
            api.execute(request)
            Unit
        }
    }

    suspend fun getDriverMercureConfig(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String? = null
    ) = withContext(Dispatchers.IO) {
        runCatching {
            // A null or blank tripId requests the configuration without a query parameter.
            val path = if (tripId.isNullOrBlank()) {
                "/api/driver/mercure"
            } else {
                "/api/driver/mercure?tripId=$tripId"
            }
            val json = JSONObject(api.execute(api.authorizedGet(baseUrl, token, path)))
            val topicsJson = json.optJSONArray("topics") ?: JSONArray()
            // A missing hubUrl or token becomes an empty string. Topics are trimmed and blank
            // entries dropped, so [" a ", ""] yields ["a"].
            DriverMercureConfig(
                hubUrl = json.optString("hubUrl", ""),
                token = json.optString("token", ""),
                topics = buildList {
                    for (i in 0 until topicsJson.length()) {
                        val topic = topicsJson.optString(i, "").trim()
                        if (topic.isNotEmpty()) add(topic)
                    }
                }
            )
        }
    }

    suspend fun postLiveSignal(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        lat: Double,
        lng: Double,
        tripId: String? = null
    ) = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("latitude", lat)
                .put("longitude", lng)
                .apply {
                    // tripId is added only when not blank, and only 204 is passed as the expected
                    // code.
                    if (!tripId.isNullOrBlank()) put("tripId", tripId)
                }
            api.execute(
                Request.Builder()
                    .url(api.url(baseUrl, "/api/me/live-signals"))
                    .header("Authorization", api.bearer(token))
                    .post(body.toString().toRequestBody(api.jsonMediaType))
                    .build(),
                expectedCodes = setOf(HTTP_NO_CONTENT)
            )
            Unit
        }
    }

    suspend fun resolveGeoLocation(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        lat: Double,
        lng: Double
    ) = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject(
                api.execute(
                    api.authorizedGet(baseUrl, token, "/api/geo-areas/resolve-location.json?lat=$lat&lng=$lng")
                )
            )
            // Builds a short label from the resolved place: the barangay name, then the city name
            // or, when that is blank, the municipal name. Blanks are dropped and duplicates
            // removed, so barangay A with a blank city and municipal B gives "A, B", and a missing
            // location gives an empty string.
            val location = json.optJSONObject("location")
            val barangay = location?.optJSONObject("barangay")?.optString("name", "").orEmpty()
            val city = location?.optJSONObject("city")?.optString("name", "").orEmpty()
            val municipal = location?.optJSONObject("municipal")?.optString("name", "").orEmpty()
            listOf(barangay, city.ifBlank { municipal })
                .filter { it.isNotBlank() }
                .distinct()
                .joinToString(", ")
        }
    }
}
