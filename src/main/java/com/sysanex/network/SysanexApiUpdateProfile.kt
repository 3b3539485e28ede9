/*
 * Updates the full name and optional locale of the user behind the bearer token with a PATCH to
 * /api/me/profile. It builds a ProfileUpdateResult from the values the server echoes back. The
 * values it sent fill any field the response leaves out.
 */
package com.sysanex.network

import com.sysanex.network.model.ProfileUpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun SysanexApi.updateProfile(
    fullName: String,
    preferredLocale: String?,
    baseUrl: String,
    token: String
): Result<ProfileUpdateResult> = withContext(Dispatchers.IO) {
    runCatching {
        val payload = JSONObject().put("fullName", fullName)
        // The locale is only sent when one is set
        if (!preferredLocale.isNullOrBlank()) payload.put("preferredLocale", preferredLocale)

        val body = payload.toString().toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(url(baseUrl, "/api/me/profile"))
            .header("Authorization", bearer(token))
            .patch(body)
            .build()

        val response = JSONObject(execute(request))
        // Missing keys fall back to what was submitted. For example, a null locale that the
        // response omits becomes an empty string. A blank locale like "  " was never sent, so it
        // comes back unchanged as that blank text.
        ProfileUpdateResult(
            response.optString("fullName", fullName),
            response.optString("preferredLocale", preferredLocale ?: "")
        )
    }
}
