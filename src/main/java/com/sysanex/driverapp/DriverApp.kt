/*
 * Initializes process-wide services when the app process starts: diagnostics, crash handling,
 * install metrics, stored locale, activity tracking, maintenance mode, client identity headers,
 * the installation token, the trip alert log and osmdroid's map cache. Two background coroutines
 * then share one supervisor scope: a per-minute session loop and a one-off app start report. The
 * device id and version string read during bootstrap feed both the network headers and the
 * published start payload.
 */
package com.sysanex.driverapp

import android.app.Application
import androidx.work.Configuration as WorkConfiguration
import com.sysanex.driverapp.data.AppDatabase
import com.sysanex.driverapp.diagnostics.AppStartReporter
import com.sysanex.driverapp.diagnostics.CrashReporter
import com.sysanex.driverapp.diagnostics.DeviceDiagnosticsCollector
import com.sysanex.driverapp.diagnostics.DeviceDiagnosticsSnapshot
import com.sysanex.driverapp.diagnostics.DeviceIdStore
import com.sysanex.driverapp.diagnostics.DiagnosticsAppContext
import com.sysanex.driverapp.diagnostics.DriverAppStartHolder
import com.sysanex.driverapp.diagnostics.DriverAppStartPayload
import com.sysanex.driverapp.diagnostics.DriverAppStartPayloadFactory
import com.sysanex.driverapp.diagnostics.InstallMetricsSnapshot
import com.sysanex.driverapp.diagnostics.InstallMetricsStore
import com.sysanex.driverapp.location.GeoLocationLabelResolver
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.security.AppKeyStore
import com.sysanex.driverapp.settings.DriverLocaleHelper
import com.sysanex.driverapp.ui.common.ForegroundActivityTracker
import com.sysanex.network.ClientDeviceHeaderProvider
import io.sentry.android.core.performance.AppStartMetrics
import java.io.File
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.osmdroid.config.Configuration

class DriverApp : Application(), WorkConfiguration.Provider {

    /**
     * Because this is a SupervisorJob, a failure in one coroutine does not cancel the other.
     */
    private val sessionJob: CompletableJob = SupervisorJob()
    /**
     * Runs on Dispatchers.Default, so the session loop and start report stay off the main thread.
     */
    private val sessionScope = CoroutineScope(sessionJob + Dispatchers.Default)

    /**
     * Built on first access, not in onCreate, and then shared through the application instance.
     */
    val database: AppDatabase by lazy { AppDatabase.build(this) }
    val geoLabelResolver: GeoLocationLabelResolver by lazy { GeoLocationLabelResolver() }

    companion object {
        private const val SESSION_PING_INTERVAL_MS = 60_000L
    }

    override fun onCreate() {
        // This call and onApplicationPostCreate at the end of onCreate mark the start and end of
        // the create phase for Sentry's app start timing.
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()
        DiagnosticsAppContext.install(this)
        CrashReporter.installUncaughtHandler(this)
        InstallMetricsStore.init(this)
        InstallMetricsStore.recordLaunch(this)
        DriverLocaleHelper.applyStoredLocale(this)
        ForegroundActivityTracker.install(this)
        MaintenanceModeController.install(this)
        bootstrapClientIdentityAndDiagnostics()
        AppKeyStore.restoreInstallationTokenIntoMemory(this)

        TripAlertLog.bind(this)

        // The directories are created before osmdroid is given them as its base path and tile
        // cache.
        val osmBase = File(cacheDir, "osmdroid").apply { mkdirs() }
        val tileCache = File(osmBase, "tiles").apply { mkdirs() }
        Configuration.getInstance().apply {
            userAgentValue = packageName
            // The path assignments come after load, so they take precedence over any values load
            // reads from the saved preferences.
            load(this@DriverApp, getSharedPreferences("osmdroid", MODE_PRIVATE))
            osmdroidBasePath = osmBase
            osmdroidTileCache = tileCache
        }

        // The delay comes before the check, so the first session check runs one interval (60 s)
        // after startup, and the loop is skipped while logged out.
        sessionScope.launch {
            while (isActive) {
                delay(SESSION_PING_INTERVAL_MS)
                if (AppSettings.isLoggedIn(this@DriverApp)) {
                    SessionVerifier.checkOrLogout(this@DriverApp)
                    DriverNotificationManager.start(this@DriverApp)
                }
            }
        }

        sessionScope.launch {
            AppStartReporter.reportUntilSuccess(this@DriverApp)
        }

        AppStartMetrics.onApplicationPostCreate(this)
    }

    /** Default WorkManager setup, since no manifest provides its startup initializer. */
    override fun getWorkManagerConfiguration(): WorkConfiguration = WorkConfiguration.Builder().build()

    /** Configures the client identity headers and publishes the app start diagnostics payload. */
    private fun bootstrapClientIdentityAndDiagnostics() {
        val deviceId = DeviceIdStore.getOrCreate(this)
        // A blank stored locale becomes "en".
        val locale = AppSettings.getPreferredLocale(this).ifBlank { "en" }
        // A null versionName becomes an empty string.
        val versionTag = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        ClientDeviceHeaderProvider.configure(
            ClientDeviceHeaderProvider.Snapshot(
                appVersion = versionTag,
                appLocale = locale,
                deviceId = deviceId,
            ),
        )

        val diag: DeviceDiagnosticsSnapshot = DeviceDiagnosticsCollector.collect(this)
        val install: InstallMetricsSnapshot = InstallMetricsStore.snapshot(this)
        // rememberMe is true only when a non-blank remembered username exists.
        val start: DriverAppStartPayload = DriverAppStartPayloadFactory.build(
            deviceDiagnostics = diag,
            deviceId = deviceId,
            hasToken = AppSettings.isLoggedIn(this),
            rememberMe = AppSettings.getRememberedUsername(this).isNotBlank(),
            appVersion = versionTag,
            install = install,
        )
        DriverAppStartHolder.publish(start)
    }
}
