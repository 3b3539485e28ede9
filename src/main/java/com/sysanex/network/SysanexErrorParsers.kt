/*
 * Pulls a readable error string out of backend JSON error bodies. It returns null when the body is
 * not a JSON object or holds nothing usable.
 */
package com.sysanex.network

import org.json.JSONObject

/** Parses backend JSON error bodies (`{ "error": "error.…", "message": "…" }`). */
object SysanexErrorParsers {
    fun parseError(body: String): String? =
        runCatching {
            val o = JSONObject(body)
            val e = o.optString("error", "")
            when {
                // For maintenance, the message is returned instead of the code. A blank message
                // then yields null rather than falling back to the code.
                e == "error.maintenance" -> o.optString("message", "").takeIf { it.isNotBlank() }
                e.isNotBlank() -> e
                else -> o.optString("message", "").takeIf { it.isNotBlank() }
            }
        }.getOrNull()?.takeIf { it.isNotBlank() }

    fun parseErrorCode(body: String): String? =
        runCatching { JSONObject(body).optString("error", "").takeIf { it.isNotBlank() } }.getOrNull()
}
