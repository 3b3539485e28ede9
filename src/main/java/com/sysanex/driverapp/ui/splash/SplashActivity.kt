/*
 * Shows an animated splash, then routes the driver to maintenance, the app key gate, login, or the
 * main screen, optionally followed by the open trip. All routing runs in one coroutine tied to the
 * activity lifecycle. Each branch starts the next activity and finishes the splash, so it is left
 * off the back stack. Logged-in drivers get location tracking and notifications started. Trip and
 * settings sync then run concurrently under a timeout, and the shared maintenance state is
 * re-checked afterwards.
 */
package com.sysanex.driverapp.ui.splash

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.LoginActivity
import com.sysanex.driverapp.databinding.ActivitySplashBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.security.AppKeyGateCoordinator
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.driverapp.trip.ActiveTripReconciler
import com.sysanex.driverapp.trip.TripNavigation
import com.sysanex.driverapp.ui.auth.AppKeyGateActivity
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.driverapp.ui.maintenance.MaintenanceActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class SplashActivity : DriverActivity() {
    private val appKeyGateCoordinator = AppKeyGateCoordinator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.progressSplash.startAnimators()

        // lifecycleScope cancels this coroutine if the activity is destroyed, so no navigation
        // happens after that.
        lifecycleScope.launch {
            delay(SPLASH_DELAY_MS)
            val settings = AppSettings.read(this@SplashActivity)
            // Only the Maintenance and GateRequired outcomes stop the flow here; every other
            // outcome falls through to the login check.
            when (val startupOutcome = appKeyGateCoordinator.resolveStartupGate(this@SplashActivity, settings.apiBaseUrl)) {
                is AppKeyGateCoordinator.StartupOutcome.Maintenance -> {
                    MaintenanceModeController.enter(startupOutcome.message)
                    startActivity(
                        Intent(this@SplashActivity, MaintenanceActivity::class.java).apply {
                            // The extra is added only when a message exists, so a null message
                            // sends no extra.
                            startupOutcome.message?.let { putExtra("maintenance_message", it) }
                        }
                    )
                    finish()
                    return@launch
                }

                is AppKeyGateCoordinator.StartupOutcome.GateRequired -> {
                    startActivity(Intent(this@SplashActivity, AppKeyGateActivity::class.java))
                    finish()
                    return@launch
                }

                else -> Unit
            }
            // Checked after the gate, so maintenance and gate outcomes take priority over a
            // missing login.
            if (!AppSettings.isLoggedIn(this@SplashActivity)) {
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
                return@launch
            }

            LocationTrackingService.start(this@SplashActivity)
            DriverNotificationManager.start(this@SplashActivity)
            // Trip and settings sync run in parallel but may not hold the splash longer than the timeout.
            withTimeoutOrNull(STARTUP_SYNC_TIMEOUT_MS) {
                // coroutineScope waits for both syncs. On timeout, withTimeoutOrNull cancels both
                // and returns null, and the flow continues without a sync result.
                coroutineScope {
                    val tripSync = async { ActiveTripReconciler.sync(this@SplashActivity) }
                    val settingsSync = async {
                        EffectiveSettingsSync.refresh(
                            this@SplashActivity,
                            source = EffectiveSettingsSync.Source.STARTUP
                        )
                    }
                    tripSync.await()
                    settingsSync.await()
                }
            }

            // Read after the sync window, so a maintenance state that is active by then still
            // diverts the driver away from MainActivity.
            if (MaintenanceModeController.state.value.active) {
                MaintenanceModeController.launchIfNeeded(this@SplashActivity)
                finish()
                return@launch
            }

            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            // Read after the sync, so when sync finished in time this reflects the reconciled trip
            // state.
            if (AppSettings.hasActiveTrip(this@SplashActivity)) {
                TripNavigation.openExistingTrip(this@SplashActivity)
            }
            finish()
        }
    }

    companion object {
        /**
         * Minimum splash time before any check runs. Startup can take this 800 ms, plus the gate
         * time, plus up to 3500 ms of sync.
         */
        private const val SPLASH_DELAY_MS = 800L
        private const val STARTUP_SYNC_TIMEOUT_MS = 3_500L
    }
}
