package com.sysanex.network

/**
 * Source of truth for the per-request `X-ST-*` client metadata headers.
 * The [ClientDeviceHeadersInterceptor] reads from it on every outbound
 * request.
 */
object ClientDeviceHeaderProvider {

    /**
     * Only source and appName have defaults. The other fields must be supplied on every
     * configure() call.
     */
    data class Snapshot(
        val source: String = "mobile-driver",
        val appName: String = "sysaNex Driver",
        val appVersion: String,
        val appLocale: String,
        val deviceId: String,
    )

    /**
     * Volatile so a snapshot set on one thread is visible to interceptors running on OkHttp
     * threads. The whole snapshot is swapped at once, so readers never see fields from two
     * configurations.
     */
    @Volatile private var configured: Snapshot? = null

    fun configure(snapshot: Snapshot) {
        configured = snapshot
    }

    // Falls back to placeholder values until configure() has been called.
    fun current(): Snapshot = configured ?: Snapshot(
        appVersion = "unknown",
        appLocale = "en",
        deviceId = "",
    )

    /**
     * Drops the configured snapshot so that later tests don't see a
     * header left over from a prior test's `configure`.
     */
    fun clearForTests() {
        configured = null
    }
}
