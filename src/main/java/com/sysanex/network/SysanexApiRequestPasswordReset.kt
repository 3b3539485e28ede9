/*
 * Requests a password reset by POSTing the email as JSON to /api/password/forgot. Success yields
 * Unit, and any exception yields a failed Result.
 */
package com.sysanex.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun SysanexApi.requestPasswordReset(email: String, baseUrl: String): Result<Unit> =
    withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("email", email).toString().toRequestBody(jsonMediaType)
            val request = Request.Builder()
                .url(url(baseUrl, "/api/password/forgot"))
                .post(body)
                .build()
            // Unlike the other calls in these files, this one passes execute an explicit status
            // set of 200 and 202.
            execute(request, setOf(200, 202))
            Unit
        }
    }
