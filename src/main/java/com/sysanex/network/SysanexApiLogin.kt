/*
 * Logs in by POSTing the username and password as JSON to /api/login, with no Authorization
 * header, and returns the token string from the response.
 */
package com.sysanex.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun SysanexApi.login(
    username: String,
    password: String,
    baseUrl: String
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject()
            .put("username", username)
            .put("password", password)
            .toString()
            .toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(url(baseUrl, "/api/login"))
            .post(body)
            .build()
        // getString throws when the response has no "token" key, and runCatching turns that into a
        // failed Result.
        JSONObject(execute(request)).getString("token")
    }
}
