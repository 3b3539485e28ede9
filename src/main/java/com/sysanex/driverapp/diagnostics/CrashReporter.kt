/*
 * Stores uncaught exceptions through CrashReportStore and later uploads the pending reports
 * together as one batch payload. The installed handler passes each crash on to whatever handler
 * was set before it. flushPending deletes only the ids it sent, and only after a successful post.
 */
package com.sysanex.driverapp.diagnostics

import android.content.Context
import android.os.Build
import com.sysanex.driverapp.AppSettings
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.delay
import org.json.JSONObject

object CrashReporter {
    private const val MAX_ATTEMPTS = 3
    private const val INITIAL_RETRY_DELAY_MS = 3_000L

    fun installUncaughtHandler(context: Context) {
        val appContext = context.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                CrashReportStore.record(
                    context = appContext,
                    throwable = throwable,
                    appVersion = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName.orEmpty(),
                    osVersion = Build.VERSION.RELEASE.orEmpty()
                )
            }
            // The earlier handler runs even if recording failed, because runCatching swallows
            // errors from getPackageInfo or the store.
            previous?.uncaughtException(thread, throwable)
        }
    }

    suspend fun flushPending(
        context: Context,
        api: SysanexApi = SysanexApi.shared
    ) {
        val baseUrl = AppSettings.read(context).apiBaseUrl
        // With no base URL configured, nothing is sent and stored reports stay pending.
        if (baseUrl.isBlank()) return

        val pending = CrashReportStore.pending(context)
        if (pending.isEmpty()) return
        val ids = pending.mapNotNull { it.optString("id").takeIf { id -> id.isNotBlank() } }
        val body = CrashReportStore.toBatchPayload(pending)

        var delayMs = INITIAL_RETRY_DELAY_MS
        repeat(MAX_ATTEMPTS) { attempt ->
            val result = api.postCrashes(baseUrl, body)
            if (result.isSuccess) {
                CrashReportStore.remove(context, ids)
                return
            }
            // Three attempts wait 3000 ms, then 6000 ms, between them. There is no wait after the
            // last failure.
            if (attempt < MAX_ATTEMPTS - 1) delay(delayMs)
            delayMs *= 2
        }
    }
}
