/*
 * Collects an app key, verifies it through AppKeyGateCoordinator on the lifecycle coroutine scope,
 * and on success moves on to the main or login screen. Blank input is rejected on the device
 * without a request. While a check runs, a loading overlay is shown and the submit button is
 * disabled, so a second submit cannot start. A failed check maps the coordinator's reason to a
 * message in the error text.
 */
package com.sysanex.driverapp.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.LoginActivity
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ActivityAppKeyGateBinding
import com.sysanex.driverapp.security.AppKeyGateCoordinator
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.main.MainActivity
import kotlinx.coroutines.launch

class AppKeyGateActivity : DriverActivity() {
  private lateinit var binding: ActivityAppKeyGateBinding
  private val coordinator = AppKeyGateCoordinator()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityAppKeyGateBinding.inflate(layoutInflater)
    setContentView(binding.root)
    binding.buttonSubmit.setOnClickListener { submit() }
  }

  private fun submit() {
    // Null text becomes an empty string and whitespace is trimmed, so an entry of only spaces
    // counts as empty.
    val appKey = binding.editAppKey.text?.toString()?.trim().orEmpty()
    if (appKey.isEmpty()) {
      showError(getString(R.string.app_key_gate_error_empty))
      return
    }
    setLoading(true)
    val base = AppSettings.read(this).apiBaseUrl
    lifecycleScope.launch {
      // On Success the loading state is never cleared, because proceed() finishes this activity.
      when (val outcome = coordinator.submitAppKey(this@AppKeyGateActivity, base, appKey)) {
        is AppKeyGateCoordinator.VerifyOutcome.Success -> proceed()
        is AppKeyGateCoordinator.VerifyOutcome.Failed -> {
          setLoading(false)
          showError(messageFor(outcome.reason))
        }
      }
    }
  }

  private fun proceed() {
    // Login state is checked only after the key verifies: logged in goes to MainActivity,
    // otherwise to LoginActivity.
    val next = if (AppSettings.isLoggedIn(this)) {
      MainActivity::class.java
    } else {
      LoginActivity::class.java
    }
    startActivity(Intent(this, next))
    // Finishing removes the gate from the back stack, so pressing back does not return to it.
    finish()
  }

  private fun messageFor(reason: AppKeyGateCoordinator.GateReason): String = when (reason) {
    AppKeyGateCoordinator.GateReason.DEACTIVATED -> getString(R.string.app_key_gate_error_deactivated)
    AppKeyGateCoordinator.GateReason.CONFLICT -> getString(R.string.app_key_gate_error_conflict)
    AppKeyGateCoordinator.GateReason.NETWORK_ERROR -> getString(R.string.app_key_gate_error_network)
    // Both of these reasons share the invalid-key message.
    AppKeyGateCoordinator.GateReason.NO_LOCAL_KEY,
    AppKeyGateCoordinator.GateReason.INVALID_KEY,
    -> getString(R.string.app_key_gate_error_invalid)
  }

  private fun setLoading(loading: Boolean) {
    if (loading) showLoading(getString(R.string.loading_app_key)) else hideLoading()
    binding.buttonSubmit.isEnabled = !loading
  }

  private fun showError(message: String) {
    binding.textError.text = message
    binding.textError.visibility = View.VISIBLE
  }
}
