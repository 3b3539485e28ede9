/*
 * Fetches a driver's company and team list and reads or changes the driver's presence status over
 * authenticated HTTP, turning JSON responses into model objects. Each public call runs on the IO
 * dispatcher inside runCatching, so any exception from the request or from JSON parsing comes back
 * as a failed Result. Both status calls share parseDriverStatus, which uses two extension helpers
 * that treat missing, null or unusable values as absent. The object keeps no state, and every
 * request is built from the SysanexApi, base URL and token passed in.
 */
package com.sysanex.network

import com.sysanex.network.model.DriverCompanySnapshot
import com.sysanex.network.model.DriverStatusPayload
import com.sysanex.network.model.TeamMemberRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object SysanexDriverTeamEndpoints {

    suspend fun getDriverCompany(api: SysanexApi, baseUrl: String, token: String): Result<DriverCompanySnapshot> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body =
                    api.execute(
                        api.authorizedGet(baseUrl, token, "/api/driver/company"),
                    )
                val o = JSONObject(body)
                val company = o.optJSONObject("company")
                // A missing "team" object or "items" array gives an empty list, so the snapshot
                // has a team list even when the response has none.
                val teamArr = o.optJSONObject("team")?.optJSONArray("items") ?: JSONArray()
                val team = mutableListOf<TeamMemberRow>()
                for (i in 0 until teamArr.length()) {
                    // Entries that are not JSON objects are skipped, so one bad entry does not
                    // fail the whole call.
                    val row = teamArr.optJSONObject(i) ?: continue
                    // Each label falls back to a raw field: displayName to username, roleLabel to
                    // role, and presenceLabel to presence. taskLine becomes null when it is absent
                    // or blank.
                    team.add(
                        TeamMemberRow(
                            id = row.optString("id", ""),
                            displayName = row.optString("displayName", row.optString("username", "")),
                            roleLabel = row.optString("roleLabel", row.optString("role", "")),
                            presence = row.optString("presence", ""),
                            presenceLabel = row.optString("presenceLabel", row.optString("presence", "")),
                            taskLine = row.optString("taskLine").takeIf { it.isNotBlank() },
                            lastLoginLabel = row.optString("lastLoginLabel", ""),
                        ),
                    )
                }
                // Both company fields are null when "company" is missing. When the object exists
                // but lacks a key, optString gives an empty string instead.
                DriverCompanySnapshot(
                    companyId = company?.optString("id"),
                    companyName = company?.optString("name"),
                    team = team,
                )
            }
        }

    suspend fun getDriverStatus(api: SysanexApi, baseUrl: String, token: String): Result<DriverStatusPayload> =
        withContext(Dispatchers.IO) {
            runCatching {
                val body =
                    api.execute(
                        api.authorizedGet(baseUrl, token, "/api/driver/status"),
                    )
                parseDriverStatus(body)
            }
        }

    suspend fun updateDriverStatus(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        presence: String,
        description: String?,
    ): Result<DriverStatusPayload> =
        withContext(Dispatchers.IO) {
            runCatching {
                val payload =
                    JSONObject().put("presence", presence).apply {
                        // A null or blank description is left out of the body, and any other value
                        // is trimmed before sending.
                        if (!description.isNullOrBlank()) put("description", description.trim())
                    }
                // The request is built by hand so the JSON payload goes out as a PATCH. The reply
                // is parsed exactly like the GET status response.
                val body =
                    api.execute(
                        Request.Builder()
                            .url(api.url(baseUrl, "/api/driver/status"))
                            .header("Authorization", api.bearer(token))
                            .patch(payload.toString().toRequestBody(api.jsonMediaType))
                            .build(),
                    )
                parseDriverStatus(body)
            }
        }

    private fun parseDriverStatus(body: String): DriverStatusPayload {
        val o = JSONObject(body)
        val tracking = o.optJSONObject("tracking")
        // Presence defaults to "online". The label falls back to presence with its first letter
        // titlecased, so "away" becomes "Away".
        val presence = o.optPresenceString("presence") ?: "online"
        val presenceLabel =
            o.optPresenceString("presenceLabel")
                ?: presence.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        // Each interval is read from the top level first and then from "tracking". A top-level
        // value of 0 also falls through to the nested one.
        return DriverStatusPayload(
            presence = presence,
            presenceLabel = presenceLabel,
            description = o.optPresenceString("description"),
            updatedAt = o.optPresenceString("updatedAt"),
            gpsSignalIntervalSeconds =
                o.optPositiveInt("gpsSignalIntervalSeconds")
                    ?: tracking.optPositiveInt("gpsSignalIntervalSeconds"),
            driverGpsSignalIntervalSeconds =
                o.optPositiveInt("driverGpsSignalIntervalSeconds")
                    ?: tracking.optPositiveInt("driverGpsSignalIntervalSeconds"),
        )
    }

    // Trimmed string value, or null when missing, empty or the literal "null".
    private fun JSONObject.optPresenceString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        // optString turns non-string values into text, so a number 5 becomes "5".
        val value = optString(key, "").trim()
        if (value.isEmpty() || value.equals("null", ignoreCase = true)) return null
        return value
    }

    private fun JSONObject?.optPositiveInt(key: String): Int? {
        if (this == null || !has(key) || isNull(key)) return null
        // Unparsable values give -1 and zero gives 0, and both end up as null.
        val value = optInt(key, -1)
        return value.takeIf { it >= 1 }
    }
}
