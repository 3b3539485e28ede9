/*
 * Reads the Build constants and the context's display metrics fresh on each call, with no caching,
 * so screen values match the resources at call time.
 */
package com.sysanex.driverapp.diagnostics

import android.content.Context
import android.os.Build
import java.util.Locale

/** Builds a [DeviceDiagnosticsSnapshot] from the current device and default locale. */
object DeviceDiagnosticsCollector {

    fun collect(context: Context): DeviceDiagnosticsSnapshot {
        val metrics = context.resources.displayMetrics
        // A blank default-locale language code is reported as "en".
        val language = Locale.getDefault().language.ifBlank { "en" }
        // Nullable Build strings become empty strings, so every snapshot field is non-null.
        return DeviceDiagnosticsSnapshot(
            manufacturer = Build.MANUFACTURER ?: "",
            brand = Build.BRAND ?: "",
            model = Build.MODEL ?: "",
            screenWidthPx = metrics.widthPixels,
            screenHeightPx = metrics.heightPixels,
            densityDpi = metrics.densityDpi,
            language = language,
            osName = "Android",
            osVersion = Build.VERSION.RELEASE ?: "",
            sdkInt = Build.VERSION.SDK_INT
        )
    }
}
