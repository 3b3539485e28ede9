/*
 * Wraps the driver trip REST calls: listing and reading trips, starting, departing and ending a
 * trip, boarding estimates, fleet trips and passengers. Each method switches to the IO dispatcher
 * and builds an authorized OkHttp request from baseUrl, path and bearer token through SysanexApi.
 * It runs that request with api.execute and then parses the returned body text. runCatching turns
 * any thrown exception, including JSON parse errors, into a failed Result instead of letting it
 * reach the caller. Path segments such as tripId are interpolated as given, without encoding.
 */
package com.sysanex.network

import com.sysanex.network.model.BoardingEstimate
import com.sysanex.network.model.DriverTripPage
import com.sysanex.network.model.FleetMapUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant

private const val HTTP_OK = 200

private const val HTTP_CREATED = 201

private const val HTTP_NO_CONTENT = 204

object SysanexDriverEndpoints {

    suspend fun getDriverTrips(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        page: Int = 1,
    ): Result<DriverTripPage> = withContext(Dispatchers.IO) {
        runCatching {
            val request = api.authorizedGet(baseUrl, token, "/api/driver/trips?page=$page")
            val body = api.execute(request)
            SysanexResponseParsers.parseDriverTripPage(body)
        }
    }

    suspend fun getDriverTripDetail(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String,
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val request = api.authorizedGet(baseUrl, token, "/api/driver/trips/$tripId")
            val body = api.execute(request)
            // The whole body is returned as a raw JSONObject, and a body that is not a JSON object
            // throws and becomes a failed Result.
            JSONObject(body)
        }
    }

    suspend fun departTrip(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The depart call posts an empty JSON object because OkHttp's post needs a non-null
            // body.
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/trips/$tripId/depart"))
                .header("Authorization", api.bearer(token))
                .post("{}".toRequestBody(api.jsonMediaType))
                .build()
            api.execute(request)
            Unit
        }
    }

    suspend fun updateBoardingEstimate(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String,
        estimatedDepartAt: String?,
        expectedPassengerCount: Int?,
    ): Result<BoardingEstimate> = withContext(Dispatchers.IO) {
        runCatching {
            // Only non-null arguments go into the payload, so a field passed as null is left out
            // of the PATCH rather than sent as null, and with both null the body is {}.
            val payload = JSONObject().apply {
                if (estimatedDepartAt != null) put("estimatedDepartAt", estimatedDepartAt)
                if (expectedPassengerCount != null) put("expectedPassengerCount", expectedPassengerCount)
            }
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/trips/$tripId/boarding-estimate"))
                .header("Authorization", api.bearer(token))
                .patch(payload.toString().toRequestBody(api.jsonMediaType))
                .build()
            val body = api.execute(request)
            val json = JSONObject(body)
            // The estimate is read back from the server's reply. A missing or blank
            // estimatedDepartAt becomes null. expectedPassengerCount is null unless it is present
            // and not JSON null, so a reply of {"expectedPassengerCount":null} gives null instead
            // of optInt's 0.
            BoardingEstimate(
                estimatedDepartAt = json.optString("estimatedDepartAt", "").takeIf { it.isNotBlank() },
                expectedPassengerCount = if (json.has("expectedPassengerCount") && !json.isNull("expectedPassengerCount")) {
                    json.optInt("expectedPassengerCount")
                } else {
                    null
                },
            )
        }
    }

    suspend fun getFleetTrips(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        companyId: String?,
    ): Result<List<FleetMapUnit>> = withContext(Dispatchers.IO) {
        runCatching {
            // A null or blank companyId drops the query entirely, so the request is plain
            // /api/trips.
            val query = if (companyId.isNullOrBlank()) "" else "?companyId=$companyId"
            val request = api.authorizedGet(baseUrl, token, "/api/trips$query")
            val body = api.execute(request)
            val json = JSONObject(body)
            // optJSONArray gives null when items is missing or not an array, and that null is
            // handed to the parser as is.
            SysanexResponseParsers.parseFleetMapUnits(json.optJSONArray("items"))
        }
    }

    suspend fun startTrip(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        travelRouteId: String,
        busSchemaId: String
    ): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // The busSchemaId argument is sent under the key seatSchemaId.
            val payloadStr = JSONObject()
                .put("travelRouteId", travelRouteId)
                .put("seatSchemaId", busSchemaId)
                .toString()
            val body = payloadStr.toRequestBody(api.jsonMediaType)

            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/trips/start"))
                .header("Authorization", api.bearer(token))
                .post(body)
                .build()

            val resp = api.execute(request, expectedCodes = setOf(HTTP_CREATED))
            // getString throws when the created trip has no id, which turns the call into a failed
            // Result even after a 201 reply.
            JSONObject(resp).getString("id")
        }
    }

    suspend fun endTrip(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/trips/$tripId/end"))
                .header("Authorization", api.bearer(token))
                .post("{}".toRequestBody(api.jsonMediaType))
                .build()
            api.execute(request)
            Unit
        }
    }

    @Deprecated("Use PositionApi / PositionBatchPayload with recordedAt on the main fix")
    suspend fun postTripPosition(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String,
        lat: Double,
        lng: Double,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // recordedAt is stamped with the device clock when the payload is built, not when the
            // position was measured.
            val payload = JSONObject()
                .put("tripId", tripId)
                .put("latitude", lat)
                .put("longitude", lng)
                .put("recordedAt", Instant.now().toString())
                .toString()
                .toRequestBody(api.jsonMediaType)

            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/positions"))
                .header("Authorization", api.bearer(token))
                .post(payload)
                .build()
            // Any of 200, 201 or 204 is passed as acceptable, and the body is not read.
            api.execute(request, expectedCodes = setOf(HTTP_OK, HTTP_CREATED, HTTP_NO_CONTENT))
            Unit
        }
    }

    suspend fun getPassengers(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        tripId: String,
    ): Result<JSONArray> = withContext(Dispatchers.IO) {
        runCatching {
            val request = api.authorizedGet(baseUrl, token, "/api/trips/$tripId/trip-passengers")
            val body = api.execute(request)
            SysanexResponseParsers.parseJSONArray(body)
        }
    }

    suspend fun postPassenger(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        request: PassengerSeatRequest,
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            // The stop ids and seatSlotNumber are copied from the request unchanged. Only 201 is
            // passed as the expected code, and the created record is returned as a JSONObject.
            val payload = JSONObject()
                .put("tripId", request.tripId)
                .put("travelRouteId", request.travelRouteId)
                .put("boardingStopId", request.boardingStopId)
                .put("alightingStopId", request.alightingStopId)
                .put("seatSlotNumber", request.seatSlotNumber)
                .toString()
                .toRequestBody(api.jsonMediaType)

            val httpRequest = Request.Builder()
                .url(api.url(baseUrl, "/api/trip-passengers"))
                .header("Authorization", api.bearer(token))
                .post(payload)
                .build()
            val body = api.execute(httpRequest, expectedCodes = setOf(HTTP_CREATED))
            JSONObject(body)
        }
    }
}
