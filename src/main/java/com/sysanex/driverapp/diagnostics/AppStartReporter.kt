/*
 * Posts the most recent app-start payload to the configured API base URL, then asks CrashReporter
 * to send stored crash reports. Nothing is sent when no payload is held or the base URL is blank.
 * Otherwise the crash flush runs after the start report, whether or not any post succeeded.
 */
package com.sysanex.driverapp.diagnostics

import android.content.Context
import com.sysanex.driverapp.AppSettings
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.delay

/**
 * Sends the last app-start payload with bounded exponential backoff, then flushes pending crash reports.
 * Retries stop after five failed attempts.
 */
object AppStartReporter {
    private const val MAX_ATTEMPTS = 5
    private const val INITIAL_RETRY_DELAY_MS = 5_000L
    private const val MAX_RETRY_DELAY_MS = 60_000L

    suspend fun reportUntilSuccess(context: Context, api: SysanexApi = SysanexApi.shared) {
        val payload = DriverAppStartHolder.last ?: return
        val baseUrl = AppSettings.read(context).apiBaseUrl.takeIf { it.isNotBlank() } ?: return
        attemptReport(api, baseUrl, payload)
        CrashReporter.flushPending(context, api)
    }

    private suspend fun attemptReport(api: SysanexApi, baseUrl: String, payload: DriverAppStartPayload) {
        var delayMs = INITIAL_RETRY_DELAY_MS
        repeat(MAX_ATTEMPTS) { attempt ->
            api.postAppStart(baseUrl, payload.toJson()).onSuccess { return }
            // No wait follows the last attempt, so the method returns right after the fifth failed
            // post.
            if (attempt < MAX_ATTEMPTS - 1) {
                delay(delayMs)
                // Waits run 5, 10, 20 and 40 seconds, so with five attempts the 60-second cap is
                // never reached.
                delayMs = (delayMs * 2).coerceAtMost(MAX_RETRY_DELAY_MS)
            }
        }
    }
}
