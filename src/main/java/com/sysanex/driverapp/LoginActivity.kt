/*
 * Signs a driver in, or goes straight to the main screen when a session is already stored. submit
 * checks the fields, logs in, fetches the profile, and only for role "driver" stores the session,
 * reports the driver online, starts location tracking and notifications, and briefly syncs
 * settings before openMain. Tracking is started before permission is asked, and the permission
 * launcher starts it again once fine location is granted. The login button stays disabled while a
 * request is running.
 */
package com.sysanex.driverapp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.databinding.ActivityLoginBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.driverapp.ui.auth.ForgotPasswordActivity
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class LoginActivity : DriverActivity() {

    private lateinit var binding: ActivityLoginBinding
    private val api = SysanexApi.shared

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the activity result API requires.
     */
    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            LocationTrackingService.start(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves binding uninitialized, so no code below this branch may run for a
        // stored session.
        if (AppSettings.isLoggedIn(this)) {
            openMain()
            return
        }
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The checkbox mirrors the saved preference, and the username field is prefilled only when
        // that preference is on.
        binding.checkRememberMe.isChecked = AppSettings.isRememberUsername(this)
        if (AppSettings.isRememberUsername(this)) {
            binding.editUsername.setText(AppSettings.getRememberedUsername(this))
        }
        binding.textAppVersion.text = getString(
            R.string.app_version_footer_login,
            packageManager.getPackageInfo(packageName, 0).versionName,
        )

        binding.buttonLogin.setOnClickListener { submit() }
        binding.buttonForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
    }

    private fun submit() {
        // A blank setting falls back to the built-in host, and trailing slashes are stripped, so a
        // saved value ending in "/" or "//" yields the same base.
        val base = AppSettings.read(this).apiBaseUrl.ifBlank { "https://api.rideservice.example" }.trim().trimEnd('/')
        // The username is trimmed but the password is taken as typed, so spaces in a password are
        // kept.
        val user = binding.editUsername.text?.toString()?.trim().orEmpty()
        val pass = binding.editPassword.text?.toString().orEmpty()
        // If either field is empty, the generic failure text is shown and no network call is made.
        if (user.isEmpty() || pass.isEmpty()) {
            binding.textError.text = getString(R.string.login_failed)
            binding.textError.visibility = View.VISIBLE
            return
        }
        binding.textError.visibility = View.GONE
        showLoading(getString(R.string.loading_login))
        binding.buttonLogin.isEnabled = false

        lifecycleScope.launch {
            // The login token is used only for getMe until the role check passes, and nothing is
            // saved before then.
            api.login(base, user, pass).onSuccess { token ->
                val me = api.getMe(base, token).getOrElse { e ->
                    showError(e.message ?: "me")
                    hideLoading()
                    binding.buttonLogin.isEnabled = true
                    // Returning early skips the shared reset at the end of the coroutine, which is
                    // why loading and the button are reset just above.
                    return@launch
                }
                // Any role other than exactly "driver" is rejected, even though the credentials
                // were accepted.
                if (me.role != "driver") {
                    showError(getString(R.string.login_failed))
                    hideLoading()
                    binding.buttonLogin.isEnabled = true
                    return@launch
                }
                AppSettings.saveSession(
                    this@LoginActivity,
                    base,
                    token,
                    me.username.ifBlank { user },
                    me.role,
                    me.email,
                    me.fullName,
                    me.companyId,
                    userId = me.userId,
                )
                if (me.preferredLocale.isNotBlank()) {
                    AppSettings.setPreferredLocale(this@LoginActivity, me.preferredLocale)
                }
                AppSettings.setRememberUsername(
                    this@LoginActivity,
                    binding.checkRememberMe.isChecked,
                    user,
                )
                // The result is not checked, so a failure here does not stop the login.
                api.updateDriverStatus(base, token, "online", null)
                LocationTrackingService.start(this@LoginActivity)
                ensureLocationPermission()
                DriverNotificationManager.start(this@LoginActivity)
                // The settings refresh gets at most 3.5 s. On timeout it yields null and login
                // continues with the settings already stored.
                withTimeoutOrNull(SETTINGS_SYNC_TIMEOUT_MS) {
                    EffectiveSettingsSync.refresh(this@LoginActivity, source = EffectiveSettingsSync.Source.LOGIN)
                }
                AppToast.show(this@LoginActivity, ToastStyle.Success, R.string.login_success)
                openMain()
            }.onFailure { e ->
                showError(e.message ?: getString(R.string.login_failed))
            }
            // Also runs after a failure and after openMain has finished the activity.
            hideLoading()
            binding.buttonLogin.isEnabled = true
        }
    }

    private fun openMain() {
        // Reached from both onCreate and a successful submit, so tracking is started each time.
        // finish removes the login screen from the back stack.
        LocationTrackingService.start(this)
        ensureLocationPermission()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun ensureLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // The answer arrives in the callback of locationPermissionLauncher.
        locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun showError(msg: String) {
        binding.textError.text = msg
        binding.textError.visibility = View.VISIBLE
        // Each error is shown twice: inline under the form and as a toast.
        AppToast.show(this, ToastStyle.Error, msg)
    }

    companion object {
        /**
         * Upper bound, in milliseconds, for the settings sync during login.
         */
        private const val SETTINGS_SYNC_TIMEOUT_MS = 3500L
    }
}
