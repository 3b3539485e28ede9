/*
 * Reads a JWT's expiry claim and builds a shortened form of a token for display.
 */
package com.sysanex.driverapp.settings

import org.json.JSONObject
import java.util.Base64

/** Reads the `exp` claim from the JWT payload (signature is not verified). */
object JwtExpiryParser {
    private const val MS_PER_SECOND = 1_000L
    private const val DEFAULT_HEAD = 8
    private const val DEFAULT_TAIL = 6

    /**
     * Returns null if the token has fewer than two dot-separated parts, if the payload doesn't
     * decode, or if `exp` is missing, null or not a number. Seconds become milliseconds, so `exp`
     * 1700000000 gives 1700000000000.
     */
    fun expiryEpochMs(token: String): Long? {
        val parts = token.trim().split('.')
        if (parts.size < 2) return null
        val payloadJson =
            runCatching {
                String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
            }.getOrNull() ?: return null

        return runCatching {
            val payload = JSONObject(payloadJson)
            val exp = if (payload.has("exp") && !payload.isNull("exp")) payload.getLong("exp") else null
            exp?.times(MS_PER_SECOND)
        }.getOrNull()
    }

    /**
     * With the defaults, a token of 15 or fewer characters comes back whole. A 40-character token
     * becomes its first 8 characters joined directly to its last 6, with nothing in between.
     */
    fun truncateToken(token: String, head: Int = DEFAULT_HEAD, tail: Int = DEFAULT_TAIL): String {
        val trimmed = token.trim()
        if (trimmed.isEmpty() || trimmed.length <= head + tail + 1) return trimmed
        return "${trimmed.take(head)}${trimmed.takeLast(tail)}"
    }
}
