package com.sysanex.network

import org.json.JSONObject

/**
 * Detection of maintenance 503 responses, identified by the machine error code [ERROR_CODE].
 */
object MaintenanceErrors {
    const val ERROR_CODE = "error.maintenance"

    private const val HTTP_SERVICE_UNAVAILABLE = 503

    /**
     * A 503 without the maintenance code does not count as maintenance.
     */
    fun isMaintenance(error: Throwable): Boolean =
        error is SysanexHttpException &&
            error.statusCode == HTTP_SERVICE_UNAVAILABLE &&
            error.errorCode == ERROR_CODE

    fun isMaintenance(statusCode: Int, errorCode: String?): Boolean =
        statusCode == HTTP_SERVICE_UNAVAILABLE && errorCode == ERROR_CODE

    /**
     * Maintenance copy from the error message, if any.
     * Returns null when the message is missing, blank, the error code itself, or an HTTP-phrase fallback.
     */
    fun userMessage(error: SysanexHttpException): String? {
        if (!isMaintenance(error)) return null
        val body = error.message?.trim().orEmpty()
        return body
            .takeIf { it.isNotEmpty() && it != ERROR_CODE && !it.startsWith("HTTP ") }
    }

    data class Hit(val message: String?)

    /**
     * Detects a maintenance 503 from a raw response body, keeping its `message` when present.
     */
    fun parseHit(statusCode: Int, body: String): Hit? {
        /**
         * A body that is not JSON, or lacks a non-blank error field, yields a null code, so it is
         * never treated as maintenance.
         */
        val err = runCatching { JSONObject(body).optString("error", "").takeIf { it.isNotBlank() } }.getOrNull()
        if (!isMaintenance(statusCode, err)) return null
        /**
         * A blank or missing message still returns a Hit, just with a null message.
         */
        val msg = runCatching { JSONObject(body).optString("message", "").takeIf { it.isNotBlank() } }.getOrNull()
        return Hit(msg)
    }
}
