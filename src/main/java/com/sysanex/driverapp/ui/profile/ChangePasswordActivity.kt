/*
 * Shows a change-password form inside the shared driver chrome and sends the change to the server.
 * Tapping save validates the form locally first, and the first failed check is shown in the error
 * text. If the checks pass, it shows a loading state, disables the save button and calls the API
 * with the stored session. On success it shows a toast and closes the screen. On failure it shows
 * the exception message.
 */
package com.sysanex.driverapp.ui.profile

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentChangePasswordBinding
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.launch

class ChangePasswordActivity : DriverChromeActivity() {
    private lateinit var binding: ContentChangePasswordBinding

    private val api = SysanexApi.shared

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.profile_change_password)

        binding = setChromeContent(ContentChangePasswordBinding::inflate)
        binding.buttonSave.setOnClickListener { submit() }
    }

    private fun submit() {
        val current = binding.editCurrentPassword.text?.toString().orEmpty()
        val newPass = binding.editNewPassword.text?.toString().orEmpty()
        val confirm = binding.editConfirmPassword.text?.toString().orEmpty()

        // Checks run in this order, so a 7-character new password reports the length error even if
        // the confirmation also differs. The current password is not checked here and is sent as
        // typed, which can be empty.
        if (newPass.length < 8) {
            binding.textError.text = getString(R.string.change_password_new)
            binding.textError.visibility = View.VISIBLE
            return
        }
        if (newPass != confirm) {
            binding.textError.text = getString(R.string.change_password_mismatch)
            binding.textError.visibility = View.VISIBLE
            return
        }

        // The base URL and token are read when save is tapped, not when the screen opens.
        val session = AppSettings.read(this)
        showChromeLoading(getString(R.string.loading_change_password))
        // Disabling save while the request runs stops repeated taps from starting overlapping
        // calls.
        binding.buttonSave.isEnabled = false

        lifecycleScope.launch {
            api.changePassword(session.apiBaseUrl, session.bearerToken, current, newPass)
                .onSuccess {
                    AppToast.show(this@ChangePasswordActivity, ToastStyle.Success, R.string.change_password_success)
                    finish()
                }
                .onFailure { e ->
                    binding.textError.text = e.message
                    binding.textError.visibility = View.VISIBLE
                }
            // This runs after either outcome, so a failed request restores the loading overlay and
            // the button.
            hideChromeLoading()
            binding.buttonSave.isEnabled = true
        }
    }
}
