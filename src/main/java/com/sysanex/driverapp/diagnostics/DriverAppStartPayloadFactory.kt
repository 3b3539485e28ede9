package com.sysanex.driverapp.diagnostics

import java.time.Instant

/** Builds the [DriverAppStartPayload], stamped with the current time. */
object DriverAppStartPayloadFactory {

    fun build(
        deviceDiagnostics: DeviceDiagnosticsSnapshot,
        deviceId: String,
        hasToken: Boolean,
        rememberMe: Boolean,
        appVersion: String,
        install: InstallMetricsSnapshot,
    ): DriverAppStartPayload =
        DriverAppStartPayload(
            deviceDiagnostics = deviceDiagnostics,
            deviceId = deviceId,
            hasToken = hasToken,
            rememberMe = rememberMe,
            appVersion = appVersion,
            install = install,
            startedAt = Instant.now().toString(),
        )
}
