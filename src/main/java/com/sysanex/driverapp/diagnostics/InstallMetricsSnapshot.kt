package com.sysanex.driverapp.diagnostics

/** Install-wide launch figures; firstLaunchAtMs is 0 before [InstallMetricsStore.init] ran. */
data class InstallMetricsSnapshot(
    val firstLaunchAtMs: Long,
    val launchCount: Int,
)
