/*
 * Checks server health with an unauthenticated GET to /health and returns the parsed status paired
 * with its round-trip latency. The health base URL is resolved from the API base URL first. The
 * work runs on the IO dispatcher, and any exception becomes a failed Result.
 */
package com.sysanex.network

import com.sysanex.driverapp.settings.HealthBaseUrlResolver
import com.sysanex.network.model.HealthStatusDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun SysanexApi.fetchHealth(apiBaseUrl: String): Result<Pair<HealthStatusDto, Long>> =
    withContext(Dispatchers.IO) {
        runCatching {
            val healthBase = HealthBaseUrlResolver.resolve(apiBaseUrl)
            // The clock starts after URL resolution and stops before parsing, so only the request
            // build, execution and body read are timed.
            val started = System.nanoTime()
            val request =
                Request.Builder()
                    .url(url(healthBase, "/health"))
                    .get()
                    .build()
            val body = execute(request)
            // Round-trip time of the health request in milliseconds
            val latencyMs = (System.nanoTime() - started) / 1_000_000L
            HealthStatusParser.parse(body) to latencyMs
        }
    }
