/*
 * Holds the application context in a volatile field, so OkHttp threads see the value that
 * install() set.
 */
package com.sysanex.driverapp.diagnostics

import android.content.Context

/** Process [Context] for OkHttp hooks. */
object DiagnosticsAppContext {
    @Volatile
    private var appContext: Context? = null

    fun install(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Throws IllegalStateException until install() runs, whereas getOrNull() returns null.
     */
    fun require(): Context = appContext
        ?: error("DiagnosticsAppContext.install() must be called in Application.onCreate")

    fun getOrNull(): Context? = appContext
}
