/*
 * Turns actions carried by realtime messages into app behavior. Two action ids always trigger a
 * boarding confirmation through the shared API client. Any other action is routed by its kind to
 * an Intent launch, a generic HTTP call, or nothing. Both network paths read the stored settings
 * and require login. They then run their request on the IO dispatcher inside the injected scope,
 * and on success show a toast and signal TripMercureRefreshBus. Feedback toasts appear only while
 * a foreground activity is tracked, and are dropped otherwise.
 */
package com.sysanex.driverapp.realtime

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.diagnostics.DiagnosticsHttp
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ForegroundActivityTracker
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import com.sysanex.realtime.MercureAction
import com.sysanex.realtime.MercureActionDispatcher
import com.sysanex.realtime.MercureLiveMessage
import io.sentry.android.core.SentryLogcatAdapter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Dispatches server-emitted [MercureAction]s from the driver app.
 */
class DriverMercureActionDispatcher(
    private val appContext: Context,
    private val scope: CoroutineScope,
) : MercureActionDispatcher {

    /**
     * The id is checked before the kind, and the early return means a confirm or accept action
     * never reaches kind routing, whatever kind it carries.
     */
    override fun onAction(action: MercureAction, message: MercureLiveMessage) {
        when (action.id) {
            ACTION_CONFIRM_PASSENGER,
            ACTION_ACCEPT_RESERVATION -> {
                handleConfirmBoarding(action, message)
                return
            }
        }
        // An empty kind and a dismiss kind are both deliberate no-ops. Any unrecognized kind is
        // logged and gets a warning toast instead.
        when (action.kind) {
            "", KIND_DISMISS -> Unit
            KIND_NAVIGATE, KIND_DEEPLINK -> handleNavigate(action)
            KIND_API -> handleApiAction(action)
            else -> {
                Log.i(TAG, "Unhandled Mercure action id=${action.id} kind=${action.kind}")
                showToast(ToastStyle.Warning, appContext.getString(R.string.mercure_action_unsupported))
            }
        }
    }

    private fun handleConfirmBoarding(action: MercureAction, message: MercureLiveMessage) {
        // The order id is looked up in three places: the action payload, then the message payload,
        // then the raw message. The first non-blank value wins and is trimmed only afterwards, so
        // an empty action payload and a message payload of " 42 " yield "42".
        val orderId = action.payload.optString("orderId", "")
            .ifBlank { message.payload.optString("orderId", "") }
            .ifBlank { message.raw.optString("orderId", "") }
            .trim()
        if (orderId.isBlank()) {
            SentryLogcatAdapter.w(TAG, "Action ${action.id} missing orderId")
            showToast(ToastStyle.Warning, appContext.getString(R.string.mercure_action_missing_data))
            return
        }
        // Settings are read once on the calling thread. The URL and token captured here are the
        // ones the coroutine uses, even if the settings change before it runs.
        val settings = AppSettings.read(appContext)
        if (!AppSettings.isLoggedIn(appContext)) {
            showToast(ToastStyle.Error, appContext.getString(R.string.mercure_action_failed))
            return
        }
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                SysanexApi.shared.confirmBoarding(
                    settings.apiBaseUrl,
                    settings.bearerToken,
                    orderId,
                    null,
                    null,
                )
            }
            // confirmBoarding yields a Result. The exception's own message is shown when present,
            // and the generic failure string is used only when that message is null.
            result
                .onSuccess {
                    showToast(ToastStyle.Success, appContext.getString(R.string.mercure_action_done))
                    TripMercureRefreshBus.notifyRefresh()
                }
                .onFailure { err ->
                    SentryLogcatAdapter.w(TAG, "confirmBoarding failed for $orderId", err)
                    showToast(
                        ToastStyle.Error,
                        err.message ?: appContext.getString(R.string.mercure_action_failed),
                    )
                }
        }
    }

    private fun handleApiAction(action: MercureAction) {
        val url = action.url?.trim().orEmpty()
        if (url.isBlank()) {
            showToast(ToastStyle.Warning, appContext.getString(R.string.mercure_action_missing_data))
            return
        }
        val settings = AppSettings.read(appContext)
        if (!AppSettings.isLoggedIn(appContext)) {
            showToast(ToastStyle.Error, appContext.getString(R.string.mercure_action_failed))
            return
        }
        // A null or blank method defaults to POST, and uppercasing lets a value like "patch" match
        // the method switch.
        val method = action.method?.trim()?.uppercase().orEmpty().ifBlank { "POST" }
        val absoluteUrl = resolveAbsoluteUrl(settings.apiBaseUrl, url)
        // The stored token is attached only when the resolved URL has the same scheme, host and
        // port as the API base. Any other target gets an empty token, which suppresses the
        // Authorization header.
        val bearerToken = if (sharesOrigin(absoluteUrl, settings.apiBaseUrl)) settings.bearerToken else ""
        scope.launch {
            withContext(Dispatchers.IO) {
                // runCatching turns any exception from the request, including the non-2xx error
                // thrown below, into a failure. The success or failure branch then runs after
                // withContext returns to the scope's dispatcher.
                runCatching { executeApiRequest(absoluteUrl, method, bearerToken, action.payload) }
            }.onSuccess {
                showToast(ToastStyle.Success, appContext.getString(R.string.mercure_action_done))
                TripMercureRefreshBus.notifyRefresh()
            }.onFailure { err ->
                SentryLogcatAdapter.w(TAG, "api action failed url=$absoluteUrl", err)
                showToast(
                    ToastStyle.Error,
                    err.message ?: appContext.getString(R.string.mercure_action_failed),
                )
            }
        }
    }

    /**
     * Absolute http or https URLs pass through unchanged. Relative paths are joined to the base
     * with exactly one slash, so base "B/" with "/v1/x" or with "v1/x" both give "B/v1/x".
     */
    private fun resolveAbsoluteUrl(apiBaseUrl: String, url: String): String =
        when {
            url.startsWith("http://") || url.startsWith("https://") -> url
            url.startsWith("/") -> apiBaseUrl.trimEnd('/') + url
            else -> apiBaseUrl.trimEnd('/') + "/" + url
        }

    /**
     * If either URL fails to parse, the origins are treated as different. HttpUrl reports the
     * scheme's default port when none is written, so an explicit default port still matches an
     * implied one.
     */
    private fun sharesOrigin(url: String, apiBaseUrl: String): Boolean {
        val target = url.toHttpUrlOrNull() ?: return false
        val base = apiBaseUrl.toHttpUrlOrNull() ?: return false
        return target.scheme == base.scheme && target.host == base.host && target.port == base.port
    }

    private fun executeApiRequest(
        absoluteUrl: String,
        method: String,
        bearerToken: String,
        payload: JSONObject,
    ) {
        // GET and DELETE send no body. Every other method sends a JSON body, which is "{}" when
        // the payload is empty.
        val body = when {
            method == "GET" || method == "DELETE" -> null
            payload.length() > 0 -> payload.toString().toRequestBody(JSON_MEDIA)
            else -> JSONObject().toString().toRequestBody(JSON_MEDIA)
        }
        val request = Request.Builder()
            .url(absoluteUrl)
            .apply {
                if (bearerToken.isNotEmpty()) {
                    header("Authorization", "Bearer $bearerToken")
                }
            }
            .header("Accept", "application/json")
            .apply {
                // Unknown methods fall back to POST. requireNotNull cannot fail here because the
                // body is null only for GET and DELETE.
                when (method) {
                    "GET" -> get()
                    "POST" -> post(requireNotNull(body))
                    "PUT" -> put(requireNotNull(body))
                    "PATCH" -> patch(requireNotNull(body))
                    "DELETE" -> delete()
                    else -> post(requireNotNull(body))
                }
            }
            .build()
        // execute blocks the thread, so this must run off the main thread, as it does under
        // Dispatchers.IO. A non-2xx status throws with "HTTP <code>" as its message, and that text
        // becomes the error toast.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
        }
    }

    private fun handleNavigate(action: MercureAction) {
        val target = action.url?.trim().orEmpty()
        if (target.isBlank()) {
            showToast(ToastStyle.Warning, appContext.getString(R.string.mercure_action_missing_data))
            return
        }
        // NEW_TASK is required because the activity is started from an application context rather
        // than from an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Only a missing handler is caught here. Any other exception from startActivity propagates
        // to the caller of onAction.
        try {
            appContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SentryLogcatAdapter.w(TAG, "navigate failed target=$target")
            showToast(ToastStyle.Error, appContext.getString(R.string.mercure_action_failed))
        }
    }

    private fun showToast(style: ToastStyle, message: String) {
        // With no tracked foreground activity, the message is silently discarded.
        val activity = ForegroundActivityTracker.current() ?: return
        AppToast.show(activity, style, message)
    }

    companion object {
        private const val TAG = "DriverMercureAction"
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

        const val ACTION_CONFIRM_PASSENGER = "confirm_passenger"
        const val ACTION_ACCEPT_RESERVATION = "accept_reservation"
        const val KIND_DISMISS = "dismiss"
        const val KIND_NAVIGATE = "navigate"
        const val KIND_DEEPLINK = "deeplink"
        const val KIND_API = "api"

        /**
         * One client is shared by every dispatcher instance. It reports through the diagnostics
         * event listener, with a 15-second connect timeout and a 30-second read timeout.
         */
        private val httpClient = OkHttpClient.Builder()
            .eventListenerFactory(DiagnosticsHttp.eventListenerFactory())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
