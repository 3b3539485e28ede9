/*
 * Loads the effective settings from the API and applies them locally, with logs for both outcomes.
 * `refresh` needs a stored bearer token before it calls the network. On success it hands the JSON
 * to `applyCached`, which saves it, merges GPS upload intervals, refreshes the tracking
 * notification and then calls every registered listener. On failure it writes a logcat warning,
 * sends a Sentry warning and adds a local activity entry. `refreshFromMercure` wraps `refresh`
 * behind a shared flag, so overlapping pushes are rejected instead of queued.
 */
package com.sysanex.driverapp.settings

import android.content.Context
import android.util.Log
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.activity.LocalAppActivityLog
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.android.core.SentryLogcatAdapter
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Entry points for loading the effective settings on login, process start, Mercure and manual refresh.
 *
 * Mercure uses [refreshFromMercure] so bursty `settings_sync` pushes do not stack.
 */
object EffectiveSettingsSync {
    /**
     * Action name for local activity log entries, used for both success and failure.
     */
    const val ACTION_SETTINGS_SYNC = "settings_sync"

    private const val TAG = "EffectiveSettingsSync"

    /**
     * Copy-on-write lets listeners be added or removed while `applyCached` iterates, because
     * iteration sees a snapshot. Lambdas match by reference, so `removeListener` needs the same
     * instance that was added. Adding one instance twice makes it run twice.
     */
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Only `refreshFromMercure` sets this. Plain `refresh` calls are never blocked by it and can
     * overlap a Mercure refresh.
     */
    private val refreshInFlight = AtomicBoolean(false)

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /**
     * Returns the API's `Result` unchanged and logs it as a side effect. With a blank token it
     * fails at once and makes no network call.
     */
    suspend fun refresh(
        context: Context,
        api: SysanexApi = SysanexApi.shared,
        source: Source = Source.MANUAL,
    ): Result<JSONObject> {
        val settings = AppSettings.read(context)
        if (settings.bearerToken.isBlank()) {
            return Result.failure(IllegalStateException("not logged in"))
        }
        Log.i(TAG, "settings_refresh_start source=${source.apiValue}")
        return api.getEffectiveSettings(settings.apiBaseUrl, settings.bearerToken).also { result ->
            when {
                result.isSuccess -> result.getOrNull()?.let { json ->
                    applyCached(context, json)
                    val mode = EffectiveSettingsJson.parseMode(json).name.lowercase()
                    val keyCount = json.length()
                    // Read back from `AppSettings` after `applyCached` has saved the new JSON.
                    val etag = AppSettings.getEffectiveSettingsEtag(context)
                    Log.i(
                        TAG,
                        "settings_refresh_success source=${source.apiValue} mode=$mode " +
                            "keys=$keyCount etag=$etag",
                    )
                    LocalAppActivityLog.add(
                        context,
                        ACTION_SETTINGS_SYNC,
                        "Loaded global config",
                        source.apiValue,
                        mapOf(
                            "result" to "success",
                            "mode" to mode,
                            "keys" to keyCount.toString(),
                        ),
                    )
                }
                else -> {
                    val error = result.exceptionOrNull()
                    // Holds the HTTP status for API errors, such as "404", or else the exception
                    // class name, such as "SocketTimeoutException".
                    val status = (error as? SysanexHttpException)?.statusCode?.toString()
                        ?: error?.javaClass?.simpleName
                    SentryLogcatAdapter.w(
                        TAG,
                        "settings_refresh_failed source=${source.apiValue} status=$status",
                        error,
                    )
                    // A scoped block keeps these tags and the extra on this one message.
                    Sentry.withScope { scope ->
                        scope.level = SentryLevel.WARNING
                        scope.setTag("feature", "effective_settings_sync")
                        scope.setTag("source", source.apiValue)
                        scope.setExtra("status", status.orEmpty())
                        Sentry.captureMessage("settings_refresh_failed", SentryLevel.WARNING)
                    }
                    LocalAppActivityLog.add(
                        context,
                        ACTION_SETTINGS_SYNC,
                        "Could not load global config",
                        source.apiValue,
                        mapOf(
                            "result" to "error",
                            "status" to status.orEmpty(),
                        ),
                    )
                }
            }
        }
    }

    suspend fun refreshFromMercure(
        context: Context,
        api: SysanexApi = SysanexApi.shared,
    ): Result<JSONObject> {
        // A second call during a refresh fails immediately. Its push is dropped, not queued or
        // replayed later.
        if (!refreshInFlight.compareAndSet(false, true)) {
            return Result.failure(IllegalStateException("refresh already in flight"))
        }
        return try {
            refresh(context, api, Source.MERCURE)
        } finally {
            refreshInFlight.set(false)
        }
    }

    /**
     * Public so callers can apply JSON they already hold. Listeners run last and in order on the
     * caller's thread. An exception in one listener skips the rest.
     */
    fun applyCached(context: Context, root: JSONObject) {
        AppSettings.saveEffectiveSettings(context, root)
        AppSettings.mergeGpsUploadIntervalsFromJson(context, root)
        LocationTrackingService.refreshNotification(context)
        listeners.forEach { it() }
    }

    /**
     * `apiValue` appears in log lines, activity entries and the Sentry "source" tag.
     */
    enum class Source(val apiValue: String) {
        LOGIN("login"),
        STARTUP("startup"),
        MERCURE("mercure"),
        MANUAL("manual"),
    }
}
