/*
 * Builds the driver settings screen from tappable rows, each wired by bindSettingsRow to an icon,
 * a label, an accessibility description and a click action that mostly opens another screen.
 * Visibility of the developer rows and the app key row is read from stored settings in onCreate
 * and again in every onResume, so changes made on other screens show when the user returns. The
 * app key row opens a dialog. Its save button sends the new key to the server and stores the
 * verified result. Its deactivate button asks for confirmation, calls the server, clears the
 * stored key and restarts the task at the key gate. Logout stops background work, clears the
 * session and closes these activities for the login screen.
 */
package com.sysanex.driverapp.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.LoginActivity
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentSettingsBinding
import com.sysanex.driverapp.databinding.DialogAppKeyEditBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.security.AppKeyStore
import com.sysanex.driverapp.ui.auth.AppKeyGateActivity
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.driverapp.ui.profile.ChangePasswordActivity
import com.sysanex.driverapp.ui.profile.ProfileEditActivity
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.launch

class SettingsActivity : DriverChromeActivity() {

    private lateinit var binding: ContentSettingsBinding
    /**
     * One shared client serves both the key replacement and the key deactivation requests.
     */
    private val api = SysanexApi.shared

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.home_settings)
        // Every helper below reads binding, so the rows can only be bound after this assignment.
        binding = setChromeContent(ContentSettingsBinding::inflate)

        bindSettingsRow(
            row = binding.rowProfile.root,
            iconRes = R.drawable.ic_settings_profile,
            labelRes = R.string.profile_edit
        ) {
            startActivity(Intent(this, ProfileEditActivity::class.java))
        }
        bindSettingsRow(
            row = binding.rowChangePassword.root,
            iconRes = R.drawable.ic_settings_password,
            labelRes = R.string.profile_change_password
        ) {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        bindSettingsRow(
            row = binding.rowDriverPreferences.root,
            iconRes = android.R.drawable.ic_menu_manage,
            labelRes = R.string.settings_driver_preferences
        ) {
            startActivity(Intent(this, DriverPreferencesActivity::class.java))
        }
        bindSettingsRow(
            row = binding.rowAppKey.root,
            iconRes = R.drawable.ic_settings_password,
            labelRes = R.string.settings_app_key
        ) {
            showAppKeyDialog()
        }
        bindSettingsRow(
            row = binding.rowLocalTripStorage.root,
            iconRes = android.R.drawable.ic_menu_save,
            labelRes = R.string.settings_local_trip_storage
        ) {
            startActivity(Intent(this, LocalTripStorageActivity::class.java))
        }
        bindSettingsRow(
            row = binding.rowSystemStatus.root,
            iconRes = android.R.drawable.ic_menu_info_details,
            labelRes = R.string.settings_system_status
        ) {
            startActivity(Intent(this, SystemStatusActivity::class.java))
        }
        bindSettingsRow(
            row = binding.rowLogout.root,
            iconRes = R.drawable.ic_settings_logout,
            labelRes = R.string.profile_logout
        ) {
            logout()
        }
        updateDevSettingsVisibility()
        updateAppKeyRowVisibility()
    }

    override fun onResume() {
        super.onResume()
        // binding is lateinit, so this check keeps the refresh from throwing if onResume runs
        // before onCreate has set it.
        if (::binding.isInitialized) {
            updateDevSettingsVisibility()
            updateAppKeyRowVisibility()
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row takes up no space in the list.
     */
    private fun updateDevSettingsVisibility() {
        binding.rowLocalTripStorage.root.visibility =
            if (AppSettings.isLocalTripStorageVisible(this)) View.VISIBLE else View.GONE
        binding.rowSystemStatus.root.visibility =
            if (AppSettings.isSystemStatusVisible(this)) View.VISIBLE else View.GONE
    }

    private fun bindSettingsRow(row: View, iconRes: Int, labelRes: Int, onClick: () -> Unit) {
        row.findViewById<ImageView>(R.id.settingsRowIcon).setImageResource(iconRes)
        row.findViewById<TextView>(R.id.settingsRowLabel).setText(labelRes)
        // Only three labels get a dedicated description. Every other row reuses its label text;
        // for example, the system status row is announced with its own label.
        row.contentDescription = when (labelRes) {
            R.string.profile_edit -> getString(R.string.cd_settings_profile)
            R.string.profile_change_password -> getString(R.string.cd_settings_change_password)
            R.string.profile_logout -> getString(R.string.cd_settings_logout)
            else -> getString(labelRes)
        }
        // The listener wraps the lambda, so each row runs only the action passed for it.
        row.setOnClickListener { onClick() }
    }

    /**
     * When the check is disabled, the whole row is hidden and its value text is left untouched.
     * When it is enabled, the value slot is forced visible and shows the masked prefix.
     */
    private fun updateAppKeyRowVisibility() {
        val enabled = AppKeyStore.isCheckAppKeyEnabled(this)
        binding.rowAppKey.root.visibility = if (enabled) View.VISIBLE else View.GONE
        if (enabled) {
            val valueView = binding.rowAppKey.root.findViewById<TextView>(R.id.settingsRowValue)
            valueView.visibility = View.VISIBLE
            valueView.text = maskedAppKeyPrefix()
        }
    }

    /**
     * For a stored prefix "AB12" this returns "AB12••••". A blank prefix, whether empty or
     * whitespace only, gives the unset text instead.
     */
    private fun maskedAppKeyPrefix(): String {
        val prefix = AppKeyStore.getAppKeyPrefix(this)
        return if (prefix.isBlank()) {
            getString(R.string.settings_app_key_unset)
        } else {
            "$prefix••••"
        }
    }

    private fun showAppKeyDialog() {
        val dialogBinding = DialogAppKeyEditBinding.inflate(layoutInflater)
        dialogBinding.textCurrentPrefix.text = getString(
            R.string.settings_app_key_current_prefix,
            maskedAppKeyPrefix()
        )
        // The buttons get null listeners here. Their real handlers are attached after showing,
        // which replaces the builder's default click handling. That way the save button can keep
        // the dialog open after a validation or server error.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.settings_app_key)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.settings_app_key_save, null)
            .setNeutralButton(R.string.settings_app_key_deactivate, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // The dialog's buttons can only be fetched once it is shown, so their listeners are set in
        // the show callback.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Null text becomes empty, and a key of only spaces trims to empty, so both are
                // rejected with the empty-key error.
                val newKey = dialogBinding.editAppKey.text?.toString()?.trim().orEmpty()
                if (newKey.isEmpty()) {
                    dialogBinding.textDialogError.text = getString(R.string.app_key_gate_error_empty)
                    dialogBinding.textDialogError.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                submitAppKeyReplacement(dialogBinding, newKey, dialog)
            }
            // The edit dialog is closed first, so the confirmation dialog appears on its own
            // rather than stacked over it.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                dialog.dismiss()
                confirmDeactivateAppKey()
            }
        }
        dialog.show()
    }

    private fun submitAppKeyReplacement(
        dialogBinding: DialogAppKeyEditBinding,
        newKey: String,
        dialog: AlertDialog
    ) {
        // The session is read at submit time, so the request uses the current base URL and bearer
        // token.
        val session = AppSettings.read(this)
        showChromeLoading(getString(R.string.loading_app_key))
        // Any error left from an earlier attempt is hidden while the new request runs.
        dialogBinding.textDialogError.visibility = View.GONE
        lifecycleScope.launch {
            api.replaceLicenseKey(
                baseUrl = session.apiBaseUrl,
                token = session.bearerToken,
                appKey = newKey
            ).onSuccess { verified ->
                AppKeyStore.saveVerified(
                    context = this@SettingsActivity,
                    appKey = newKey,
                    installationToken = verified.installationToken,
                    appKeyPrefix = verified.appKeyPrefix
                )
                // The key is saved before the loading overlay is hidden, so the row refresh below
                // reads the new prefix.
                hideChromeLoading()
                dialog.dismiss()
                updateAppKeyRowVisibility()
                AppToast.show(this@SettingsActivity, ToastStyle.Success, R.string.settings_app_key_replaced)
            }.onFailure { error ->
                hideChromeLoading()
                // On failure the dialog stays open with the server's message. If that message is
                // null, a generic load-failed text is shown instead.
                dialogBinding.textDialogError.text = error.message ?: getString(R.string.load_failed)
                dialogBinding.textDialogError.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Deactivation needs this second confirmation. Cancel does nothing and leaves the stored key
     * in place.
     */
    private fun confirmDeactivateAppKey() {
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_app_key_deactivate_confirm_title)
            .setMessage(R.string.settings_app_key_deactivate_confirm_message)
            .setPositiveButton(R.string.settings_app_key_deactivate) { _, _ -> deactivateAppKey() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Unlike replacement, this request shows no loading overlay. Results are reported only through
     * toasts or navigation.
     */
    private fun deactivateAppKey() {
        val session = AppSettings.read(this)
        lifecycleScope.launch {
            api.deactivateLicenseKey(
                baseUrl = session.apiBaseUrl,
                token = session.bearerToken
            ).onSuccess {
                // The local key is cleared only after the server confirms. On failure the stored
                // key and this screen stay as they are.
                AppKeyStore.clear(this@SettingsActivity)
                AppToast.show(this@SettingsActivity, ToastStyle.Success, R.string.settings_app_key_deactivated)
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back
                // cannot return to settings without a key.
                startActivity(
                    Intent(this@SettingsActivity, AppKeyGateActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
                finish()
            }.onFailure { error ->
                AppToast.show(
                    this@SettingsActivity,
                    ToastStyle.Error,
                    error.message ?: getString(R.string.load_failed)
                )
            }
        }
    }

    private fun logout() {
        // Location tracking and notifications are stopped before the session is cleared.
        LocationTrackingService.stop(this)
        DriverNotificationManager.stop(this)
        AppSettings.clearSession(this)
        startActivity(Intent(this, LoginActivity::class.java))
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so login becomes the remaining screen.
        finishAffinity()
    }
}
