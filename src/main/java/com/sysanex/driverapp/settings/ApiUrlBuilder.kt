package com.sysanex.driverapp.settings

import java.net.URI

/**
 * api.* aldomain (vagy üres host) esetén az útvonal /api előtag nélkül kerül az alap-URL után.
 */
object ApiUrlBuilder {
    fun build(baseUrl: String, path: String): String {
        val base = baseUrl.trimEnd(*charArrayOf())
        val normalizedPath = normalizePath(baseUrl, path)
        // Plain concatenation with no separator added, so the path supplies its own leading slash.
        return "$base$normalizedPath"
    }

    fun isApiSubdomainHost(baseUrl: String): Boolean {
        // Malformed URIs throw and become null here, as does a missing host, so both return false.
        val host = runCatching { URI(baseUrl.trimEnd(*charArrayOf())).host?.lowercase() }
            .getOrNull()
            ?: return false
        return host.isEmpty() || host.startsWith("api.")
    }

    internal fun normalizePath(baseUrl: String, path: String): String {
        if (!isApiSubdomainHost(baseUrl)) {
            return path
        }
        return when {
            path.startsWith("/api/") -> path.removePrefix("/api")
            path == "/api" -> "/"
            else -> path
        }
    }
}
