package com.sysanex.driverapp.diagnostics

import org.json.JSONObject

/** Body of `POST /api/driver/app-start`, built once per process start. */
data class DriverAppStartPayload(
    val deviceDiagnostics: DeviceDiagnosticsSnapshot,
    val deviceId: String,
    val hasToken: Boolean,
    val rememberMe: Boolean,
    val appVersion: String,
    val install: InstallMetricsSnapshot,
    /** ISO-8601 instant of the start. */
    val startedAt: String,
) {
    fun toJson(): JSONObject {
        val d = deviceDiagnostics
        val device = JSONObject()
            .put("manufacturer", d.manufacturer)
            .put("brand", d.brand)
            .put("model", d.model)
            .put("screenWidthPx", d.screenWidthPx)
            .put("screenHeightPx", d.screenHeightPx)
            .put("densityDpi", d.densityDpi)
            .put("language", d.language)
            .put("osName", d.osName)
            .put("osVersion", d.osVersion)
            .put("sdkInt", d.sdkInt)
        return JSONObject()
            .put("deviceId", deviceId)
            .put("appVersion", appVersion)
            .put("hasToken", hasToken)
            .put("rememberMe", rememberMe)
            .put("startedAt", startedAt)
            .put("device", device)
            .put(
                "install",
                JSONObject()
                    .put("firstLaunchAtMs", install.firstLaunchAtMs)
                    .put("launchCount", install.launchCount),
            )
    }
}
