/*
 * Checks the stored session against the server and logs the driver out when the server rejects it.
 * Without a stored login it does nothing. Otherwise it pings with the saved base URL and token,
 * and only a 401 or 403 leads to logout.
 */
package com.sysanex.driverapp

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException

/**
 * Vérifie la session. Déconnexion si 401/403.
 */
object SessionVerifier {
    suspend fun checkOrLogout(context: Context) {
        val app = context.applicationContext
        if (!AppSettings.isLoggedIn(app)) return
        val s = AppSettings.read(app)
        SysanexApi.shared.pingSession(s.apiBaseUrl, s.bearerToken)
            .onFailure { e ->
                val http = e as? SysanexHttpException
                // Network errors and other status codes do not count as a rejection, so the
                // session is kept.
                val unauthorized = http != null && http.statusCode in setOf(401, 403)
                if (!unauthorized) return@onFailure
                // The logout steps run on the main thread in this order: stop tracking, clear the
                // session, open login.
                Handler(Looper.getMainLooper()).post {
                    LocationTrackingService.stop(app)
                    AppSettings.clearSession(app)
                    app.startActivity(
                        Intent(app, LoginActivity::class.java).apply {
                            // NEW_TASK is required when starting from an application context, and
                            // CLEAR_TASK drops the existing screens so Back cannot return to them.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        },
                    )
                }
            }
    }
}
