package com.sysanex.driverapp.diagnostics

/** Static device fields. */
data class DeviceDiagnosticsSnapshot(
    val manufacturer: String,
    val brand: String,
    val model: String,
    val screenWidthPx: Int,
    val screenHeightPx: Int,
    val densityDpi: Int,
    /** Device UI language code, e.g. `ru`. */
    val language: String,
    val osName: String,
    val osVersion: String,
    val sdkInt: Int
)
