package com.sysanex.driverapp.diagnostics

import android.content.Context
import android.content.SharedPreferences

/** First-launch time and launch count of this install, kept in shared prefs. */
object InstallMetricsStore {
    private const val PREFS = "install_metrics"
    private const val KEY_FIRST_LAUNCH_AT = "first_launch_at_ms"
    private const val KEY_LAUNCH_COUNT = "launch_count"

    /** Stamps the first launch once; later calls keep the stored time. */
    fun init(context: Context) {
        val p = prefs(context)
        if (!p.contains(KEY_FIRST_LAUNCH_AT)) {
            p.edit().putLong(KEY_FIRST_LAUNCH_AT, System.currentTimeMillis()).apply()
        }
    }

    fun recordLaunch(context: Context) {
        val p = prefs(context)
        p.edit().putInt(KEY_LAUNCH_COUNT, p.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply()
    }

    fun snapshot(context: Context): InstallMetricsSnapshot {
        val p = prefs(context)
        return InstallMetricsSnapshot(
            firstLaunchAtMs = p.getLong(KEY_FIRST_LAUNCH_AT, 0L),
            launchCount = p.getInt(KEY_LAUNCH_COUNT, 0),
        )
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
