package com.sysanex.driverapp.settings

import java.net.URI
import java.util.Locale

/**
 * Resolves the base URL used for health checks: an `api.` host is mapped to its parent host,
 * any other URL is returned trimmed.
 */
object HealthBaseUrlResolver {
    /** Normalizes a stored API base URL to the host root for health checks. */
    fun resolve(apiBaseUrl: String): String {
        val trimmed = apiBaseUrl.trim()
        if (trimmed.isEmpty()) return trimmed

        val uri = runCatching { URI(trimmed) }.getOrNull() ?: return trimmed
        val host = uri.host?.lowercase(Locale.ROOT) ?: return trimmed
        val healthHost = mapApiHostToWww(host)
        if (healthHost == host) return trimmed

        val scheme = uri.scheme ?: "https"
        val port = formatPort(scheme, uri.port)
        return "$scheme://$healthHost$port"
    }

    private fun mapApiHostToWww(host: String): String {
        if (host.isEmpty()) return host
        return when {
            host.startsWith("api.") -> host.removePrefix("api.")
            else -> host
        }
    }

    private fun formatPort(scheme: String, port: Int): String {
        if (port < 0) return ""
        val isDefault =
            (scheme == "https" && port == 443) ||
                (scheme == "http" && port == 80)
        return if (isDefault) "" else ":$port"
    }
}
