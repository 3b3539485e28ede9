/*
 * Marks one trip passenger as offboarded by posting a JSON body to that passenger's offboard path
 * on the IO dispatcher. It returns the reply as a JSONObject, with any exception captured in the
 * Result.
 */
package com.sysanex.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

private const val HTTP_OK = 200

object SysanexDriverPassengerEndpoints {
    suspend fun offboardPassenger(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        request: OffboardPassengerRequest,
    ): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("tripId", request.tripId)
            // tripId is always sent. Coordinates are added only when non-null, and alightingStopId
            // only when non-null and not blank, so an empty stop id is omitted rather than sent.
            request.latitude?.let { body.put("latitude", it) }
            request.longitude?.let { body.put("longitude", it) }
            request.alightingStopId?.let { v ->
                if (v.isNotBlank()) body.put("alightingStopId", v)
            }

            val raw = api.execute(
                Request.Builder()
                    .url(api.url(baseUrl, "/api/trip-passengers/${request.passengerId}/offboard"))
                    .header("Authorization", api.bearer(token))
                    .post(body.toString().toRequestBody(api.jsonMediaType))
                    .build(),
                expectedCodes = setOf(HTTP_OK),
            )
            JSONObject(raw)
        }
    }
}
