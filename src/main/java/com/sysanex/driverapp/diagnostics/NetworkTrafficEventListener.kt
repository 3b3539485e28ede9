package com.sysanex.driverapp.diagnostics

import android.content.Context
import okhttp3.EventListener

/**
 * Per-call OkHttp listener for traffic metrics, created by [DiagnosticsHttp]. It records nothing
 * yet: no screen reads traffic figures.
 */
class NetworkTrafficEventListener(
    @Suppress("unused") private val context: Context,
) : EventListener()
