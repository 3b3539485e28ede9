/*
 * Sends a password-reset request for the entered email and closes the screen on success. An empty
 * email shows the generic failure message without making a request. While the request runs, a
 * loading overlay is shown and the button is disabled. Both are restored once a result arrives.
 */
package com.sysanex.driverapp.ui.auth

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentForgotPasswordBinding
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.launch

class ForgotPasswordActivity : DriverChromeActivity() {
  private lateinit var binding: ContentForgotPasswordBinding
  private val api = SysanexApi.shared

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setChromeContentStyle(ChromeContentStyle.Padded)
    binding = setChromeContent { inflater, parent, attach ->
      ContentForgotPasswordBinding.inflate(inflater, parent, attach)
    }
    binding.buttonSubmit.setOnClickListener { submit() }
  }

  private fun submit() {
    val email = binding.editEmail.text?.toString()?.trim().orEmpty()
    if (email.isEmpty()) {
      binding.textError.text = getString(R.string.forgot_password_failed)
      binding.textError.visibility = View.VISIBLE
      return
    }
    val base = AppSettings.read(this).apiBaseUrl.ifBlank { "https://api.rideshare-ops.example" }
      .trim().trimEnd('/')
    showChromeLoading(getString(R.string.loading_forgot_password))
    binding.buttonSubmit.isEnabled = false
    lifecycleScope.launch {
      api.requestPasswordReset(base, email)
        .onSuccess {
          AppToast.show(this@ForgotPasswordActivity, ToastStyle.Success, R.string.forgot_password_success)
          finish()
        }
        .onFailure { e ->
          binding.textError.text = e.message ?: getString(R.string.forgot_password_failed)
          binding.textError.visibility = View.VISIBLE
        }
      // This runs after either branch, including after finish() on success.
      hideChromeLoading()
      binding.buttonSubmit.isEnabled = true
    }
  }
}
