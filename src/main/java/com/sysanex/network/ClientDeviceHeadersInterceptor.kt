package com.sysanex.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that injects the `X-ST-*` client metadata headers
 * on every outbound request.
 *
 * Pulls per-request values from [ClientDeviceHeaderProvider] so the
 * interceptor itself stays stateless.
 */
class ClientDeviceHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once per request so every header comes from the same snapshot, even if configure()
        // runs concurrently.
        val ctx = ClientDeviceHeaderProvider.current()
        val request = chain.request().newBuilder()
            .header("X-ST-Client-Source", ctx.source)
            .header("X-ST-App-Name", ctx.appName)
            .header("X-ST-App-Version", ctx.appVersion)
            .header("X-ST-App-Locale", ctx.appLocale)
            .apply {
                // The unconfigured fallback has an empty deviceId, so the header is omitted rather
                // than sent blank.
                if (ctx.deviceId.isNotBlank()) header("X-ST-Device-Id", ctx.deviceId)
            }
            .build()
        return chain.proceed(request)
    }

    /**
     * These must match the literals used in intercept(). Renaming one does not change what gets
     * sent.
     */
    companion object {
        const val HEADER_DEVICE_ID = "X-ST-Device-Id"
        const val HEADER_APP_VERSION = "X-ST-App-Version"
        const val HEADER_APP_LOCALE = "X-ST-App-Locale"
        const val HEADER_APP_NAME = "X-ST-App-Name"
    }
}
