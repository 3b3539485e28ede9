/*
 * Lets the driver edit their display name and preferred language, prefilled from the stored
 * session. On save, the name and chosen locale tag are sent to the server through the shared API
 * client. Only after that call succeeds are the name, the email field and the locale written to
 * local settings. The app locale is then switched and the screen closes. On failure the stored
 * values are left as they were and an error toast is shown.
 */
package com.sysanex.driverapp.ui.profile

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentProfileEditBinding
import com.sysanex.driverapp.settings.DriverLocaleHelper
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.LanguageSpinnerAdapter
import com.sysanex.driverapp.ui.common.LanguageSpinnerChoice
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.launch

class ProfileEditActivity : DriverChromeActivity() {

    private val api = SysanexApi.shared

    private lateinit var binding: ContentProfileEditBinding
    /**
     * Filled in setupLanguageSpinner and indexed by spinner position in save, so its order must
     * match the adapter's items and it must be set before the save button can be tapped.
     */
    private lateinit var localeChoices: List<LanguageSpinnerChoice>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.profile_edit)
        binding = setChromeContent(ContentProfileEditBinding::inflate)

        val session = AppSettings.read(this)
        binding.editDisplayName.setText(session.fullName)
        binding.editUsername.setText(session.username)
        binding.editEmail.setText(session.email)

        setupLanguageSpinner()

        binding.buttonSave.setOnClickListener { save() }
    }

    private fun setupLanguageSpinner() {
        localeChoices = listOf(
            LanguageSpinnerChoice("en", getString(R.string.language_english)),
            LanguageSpinnerChoice("pl", getString(R.string.language_polish)),
            LanguageSpinnerChoice("tl", getString(R.string.language_tagalog)),
            LanguageSpinnerChoice("ceb", getString(R.string.language_cebuano)),
            LanguageSpinnerChoice("war", getString(R.string.language_waray)),
        )
        binding.spinnerLanguage.adapter = LanguageSpinnerAdapter(this, localeChoices)

        // A blank stored locale falls back to "en". A tag not in the list, such as "de", makes
        // indexOfFirst return -1, which is coerced to 0 and selects English.
        val current = AppSettings.getPreferredLocale(this).ifBlank { "en" }
        val index = localeChoices.indexOfFirst { it.tag == current }.coerceAtLeast(0)
        binding.spinnerLanguage.setSelection(index)
    }

    private fun save() {
        // A null text yields an empty string rather than null.
        val fullName = binding.editDisplayName.text?.toString()?.trim().orEmpty()
        val email = binding.editEmail.text?.toString()?.trim().orEmpty()
        val locale = localeChoices[binding.spinnerLanguage.selectedItemPosition].tag

        // Read at click time so the request uses the current base URL and bearer token.
        val session = AppSettings.read(this)
        showChromeLoading(getString(R.string.loading_profile_save))
        // Disabled while the request is in flight so repeated taps cannot start overlapping saves.
        binding.buttonSave.isEnabled = false
        lifecycleScope.launch {
            api.updateProfile(
                session.apiBaseUrl,
                session.bearerToken,
                fullName,
                locale,
            ).onSuccess {
                // Local settings and the app locale change only inside onSuccess, after the server
                // has accepted the update.
                AppSettings.updateProfileFields(this@ProfileEditActivity, email, fullName)
                AppSettings.setPreferredLocale(this@ProfileEditActivity, locale)
                DriverLocaleHelper.setAppLocale(locale)
                AppToast.show(this@ProfileEditActivity, ToastStyle.Success, R.string.profile_saved)
                finish()
            }.onFailure { e ->
                AppToast.show(
                    this@ProfileEditActivity,
                    ToastStyle.Error,
                    e.message ?: getString(R.string.load_failed),
                )
            }
            // Runs after either outcome, including after finish() on success.
            hideChromeLoading()
            binding.buttonSave.isEnabled = true
        }
    }
}
