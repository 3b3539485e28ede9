/*
 * Sends an authenticated POST to /api/me/change-password with the current and new passwords as
 * JSON, on the IO dispatcher, and wraps any thrown exception in a failed Result.
 */
package com.sysanex.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun SysanexApi.changePassword(
    currentPassword: String,
    newPassword: String,
    baseUrl: String,
    token: String
): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject()
            .put("currentPassword", currentPassword)
            .put("newPassword", newPassword)
            .toString()
            .toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(url(baseUrl, "/api/me/change-password"))
            .header("Authorization", bearer(token))
            .post(body)
            .build()
        // The response body that execute returns is ignored, and success carries only Unit.
        execute(request)
        Unit
    }
}
