/*
 * Exposes the driver license and telemetry HTTP endpoints as suspend functions that build OkHttp
 * requests and hand them to SysanexApi on the IO dispatcher. Each function wraps its work in
 * runCatching, so network, status-code or JSON parsing failures come back as a failed Result
 * instead of a thrown exception. Verify and replace share one request body builder and one
 * response parser. Replace and deactivate send a bearer token.
 */
package com.sysanex.network

import com.sysanex.network.model.LicenseKeyVerifyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object SysanexLicenseEndpoints {
    suspend fun getDriverBootstrap(api: SysanexApi, baseUrl: String): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder().url(api.url(baseUrl, "/api/driver/bootstrap")).get().build()
            // If "checkAppKey" is absent, the result is false. The Result fails only if the
            // request or status check throws, or the body is not a JSON object.
            JSONObject(api.execute(request)).optBoolean("checkAppKey", false)
        }
    }

    /**
     * Sends no Authorization header, unlike replace and deactivate.
     */
    suspend fun verifyLicenseKey(api: SysanexApi, baseUrl: String, appKey: String): Result<LicenseKeyVerifyResult> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/license-keys/verify"))
                .post(api.appKeyPayload(appKey))
                .build()
            api.execute(request).parseVerifyResult()
        }
    }

    suspend fun replaceLicenseKey(api: SysanexApi, baseUrl: String, token: String, appKey: String): Result<LicenseKeyVerifyResult> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/license-keys/replace"))
                .header("Authorization", api.bearer(token))
                .post(api.appKeyPayload(appKey))
                .build()
            api.execute(request).parseVerifyResult()
        }
    }

    suspend fun deactivateLicenseKey(api: SysanexApi, baseUrl: String, token: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/license-keys/deactivate"))
                .header("Authorization", api.bearer(token))
                .post("".toRequestBody())
                .build()
            // Both 200 and 204 count as success, and any response body is discarded.
            api.execute(request, setOf(HTTP_OK, HTTP_NO_CONTENT))
            Unit
        }
    }

    suspend fun postAppStart(api: SysanexApi, baseUrl: String, payload: JSONObject): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/app-start"))
                .post(payload.toString().toRequestBody(api.jsonMediaType))
                .build()
            // Also accepts 202, so the server may queue the event and still count as success;
            // postCrashes uses the same set.
            api.execute(request, setOf(HTTP_OK, HTTP_NO_CONTENT, HTTP_ACCEPTED))
            Unit
        }
    }

    suspend fun postCrashes(api: SysanexApi, baseUrl: String, payload: JSONObject): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/driver/crashes"))
                .post(payload.toString().toRequestBody(api.jsonMediaType))
                .build()
            api.execute(request, setOf(HTTP_OK, HTTP_NO_CONTENT, HTTP_ACCEPTED))
            Unit
        }
    }

    /**
     * The key is trimmed before sending, so " ABC " is posted as "ABC".
     */
    private fun SysanexApi.appKeyPayload(appKey: String) = JSONObject()
        .put("appKey", appKey.trim())
        .toString()
        .toRequestBody(jsonMediaType)

    /**
     * Missing string fields become empty strings, but companyId becomes null when it is missing or
     * blank. For example, "companyId": "  " yields null.
     */
    private fun String.parseVerifyResult() = JSONObject(this).let { json ->
        LicenseKeyVerifyResult(
            licenseKeyId = json.optString("licenseKeyId", ""),
            installationToken = json.optString("installationToken", ""),
            status = json.optString("status", ""),
            companyId = json.optString("companyId", "").takeIf { it.isNotBlank() },
            appKeyPrefix = json.optString("appKeyPrefix", ""),
        )
    }

    private const val HTTP_OK = 200
    private const val HTTP_NO_CONTENT = 204
    private const val HTTP_ACCEPTED = 202
}
