/*
 * Keeps the driver's main screen behind login: without a session it opens the login screen and
 * finishes. Otherwise it inflates the layout, starts location tracking and driver notifications,
 * and places the home fragment. It shows a one-time success toast when the intent that created or
 * re-delivered the activity carries the trip-ended flag.
 */
package com.sysanex.driverapp.ui.main

import android.content.Intent
import android.os.Bundle

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.LoginActivity
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ActivityMainBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.ToastStyle

class MainActivity : DriverActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!AppSettings.isLoggedIn(this)) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            // Returning here leaves the binding unset and skips starting the services for a
            // logged-out user.
            return
        }

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        LocationTrackingService.start(this)
        DriverNotificationManager.start(this)

        // After recreation the fragment manager restores the existing home fragment, so a replace
        // here would only run on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, DriverHomeFragment())
                .commit()
        }
        consumeTripEndedSuccess(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is stored so that getIntent returns it and not the one that first created
        // the activity.
        setIntent(intent)
        consumeTripEndedSuccess(intent)
    }

    private fun consumeTripEndedSuccess(intent: Intent?) {
        if (intent?.getBooleanExtra(EXTRA_TRIP_ENDED_SUCCESS, false) == true) {
            // Removing the flag from the intent object stops a later check of that same intent
            // from showing the toast twice.
            intent.removeExtra(EXTRA_TRIP_ENDED_SUCCESS)
            AppToast.show(this, ToastStyle.Success, R.string.end_trip_success)
        }
    }

    companion object {
        const val EXTRA_TRIP_ENDED_SUCCESS = "extra_trip_ended_success"
    }
}
