/*
 * On device boot, restarts location tracking for a logged-in driver. When a trip is also active,
 * it restarts the driver notification service too.
 */
package com.sysanex.driverapp.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager

/** Restarts tracking after boot when the driver was logged in. */
class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Any other broadcast, or a null intent, is ignored, so only a finished boot triggers the
        // restart.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!AppSettings.isLoggedIn(context)) return
        val appContext = context.applicationContext
        LocationTrackingService.start(appContext)
        // Tracking starts for every logged-in driver, but notifications start only while a trip is
        // active.
        if (AppSettings.hasActiveTrip(appContext)) {
            DriverNotificationManager.start(appContext)
        }
    }
}
