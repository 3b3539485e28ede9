/*
 * Provides OkHttpClient.Builder helpers that attach per-call traffic listeners and set uniform
 * timeouts. Each helper returns the builder for chaining.
 */
package com.sysanex.driverapp.diagnostics

import okhttp3.EventListener
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * OkHttp hooks for traffic metrics and default timeouts.
 */
object DiagnosticsHttp {
    private const val DEFAULT_TIMEOUT_SECONDS = 30L

    fun eventListenerFactory(): EventListener.Factory =
        EventListener.Factory { _ ->
            val ctx = DiagnosticsAppContext.getOrNull()
            // The context is looked up for each new call, not when the factory is built. Calls
            // made before DiagnosticsAppContext.install() get EventListener.NONE and are not
            // measured.
            if (ctx != null) NetworkTrafficEventListener(ctx) else EventListener.NONE
        }

    fun applyTrafficMetrics(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.eventListenerFactory(eventListenerFactory())

    /** 30s connect / read / write defaults. */
    fun defaultTimeouts(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder
            .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
