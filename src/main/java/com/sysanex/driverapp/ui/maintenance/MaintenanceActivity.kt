/*
 * Shows a blocking maintenance screen with a message and a retry button. The shared maintenance
 * controller is put into maintenance mode on creation if it is not already active. The message
 * comes from the intent extra first, then the controller's message, then a default string. Retry
 * calls the driver bootstrap endpoint. Success clears maintenance and restarts the app from the
 * splash screen in a new task. A maintenance HTTP error refreshes the stored message, and back
 * presses do nothing.
 */
package com.sysanex.driverapp.ui.maintenance

import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ActivityMaintenanceBinding
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.splash.SplashActivity
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException
import com.sysanex.network.MaintenanceErrors

import kotlinx.coroutines.launch

class MaintenanceActivity : DriverActivity() {

    private lateinit var binding: ActivityMaintenanceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMaintenanceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This only enters maintenance when it is not already active, so an existing controller
        // message is not replaced by the extra.
        if (!MaintenanceModeController.state.value.active) {
            val message = intent.getStringExtra(EXTRA_MESSAGE)
            MaintenanceModeController.enter(message)
        }

        bindMessage()
        binding.textAppVersion.text = getString(R.string.app_version_footer_login, packageManager.getPackageInfo(packageName, 0).versionName)

        binding.buttonRetry.setOnClickListener { retry() }

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Maintenance screen — no back navigation until retry succeeds.
                }
            },
        )
    }

    override fun onResume() {
        super.onResume()
        bindMessage()
    }

    private fun bindMessage() {
        // The extra takes precedence. For example, with no extra and controller message "X", "X"
        // is shown. A null or blank result falls back to the default string.
        val message = intent.getStringExtra(EXTRA_MESSAGE)
            ?: MaintenanceModeController.state.value.message
        binding.textMaintenanceMessage.text = message?.takeIf { it.isNotBlank() }
            ?: getString(R.string.maintenance_default_message)
    }

    private fun retry() {
        setLoading(true)
        val baseUrl = AppSettings.read(this).apiBaseUrl
        // The request runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before it completes.
        lifecycleScope.launch {
            val result = SysanexApi.shared.getDriverBootstrap(baseUrl = baseUrl)
            result.fold(
                onSuccess = {
                    MaintenanceModeController.clear()
                    startActivity(
                        Intent(this@MaintenanceActivity, SplashActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
                        ),
                    )
                    finish()
                },
                onFailure = { error ->
                    setLoading(false)
                    val httpEx = error as? SysanexHttpException
                    if (httpEx != null && MaintenanceErrors.isMaintenance(httpEx)) {
                        val message = MaintenanceErrors.userMessage(httpEx)
                        if (message != null) {
                            // The new message is written into the intent because bindMessage, here
                            // and in onResume, reads the extra before the controller.
                            intent.putExtra(EXTRA_MESSAGE, message)
                            MaintenanceModeController.enter(message)
                        }
                        bindMessage()
                    }
                },
            )
        }
    }

    private fun setLoading(loading: Boolean) {
        if (loading) showLoading(getString(R.string.loading_maintenance)) else hideLoading()
        // The button stays disabled while a request is in flight, so repeated taps cannot start
        // parallel retries.
        binding.buttonRetry.isEnabled = !loading
    }

    companion object {
        const val EXTRA_MESSAGE = "maintenance_message"
    }
}
