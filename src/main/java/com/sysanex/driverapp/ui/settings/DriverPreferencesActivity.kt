/*
 * Shows four on/off driver preference switches inside the shared chrome layout and saves each
 * toggle straight to AppSettings. onCreate sets up the chrome, inflates the content and binds
 * every row with its stored value and a listener that writes changes back. onResume reads the
 * stored values again so the switches match settings changed while the screen was paused. Setting
 * isChecked there fires the bound listeners, which write the same value back.
 */
package com.sysanex.driverapp.ui.settings

import android.os.Bundle
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentDriverPreferencesBinding
import com.sysanex.driverapp.databinding.ItemPrefsSwitchRowBinding
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity

class DriverPreferencesActivity : DriverChromeActivity() {

    private lateinit var binding: ContentDriverPreferencesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.settings_driver_preferences)
        // binding is assigned here, before bindSwitches reads its rows.
        binding = setChromeContent(ContentDriverPreferencesBinding::inflate)
        bindSwitches()
    }

    override fun onResume() {
        super.onResume()
        // The check skips syncing when onCreate has not assigned binding, which would otherwise
        // throw.
        if (::binding.isInitialized) syncSwitches()
    }

    /**
     * Each row gets its label, its stored value and a setter that persists the new value as soon
     * as the switch changes.
     */
    private fun bindSwitches() {
        bindSwitchRow(binding.rowSounds, R.string.settings_driver_sounds, AppSettings.getDriverSoundsEnabled(this)) {
            AppSettings.setDriverSoundsEnabled(this, it)
        }
        bindSwitchRow(binding.rowVibration, R.string.settings_driver_vibration, AppSettings.getDriverVibrationEnabled(this)) {
            AppSettings.setDriverVibrationEnabled(this, it)
        }
        bindSwitchRow(binding.rowLiveAlerts, R.string.settings_driver_live_alerts, AppSettings.getDriverLiveAlertsEnabled(this)) {
            AppSettings.setDriverLiveAlertsEnabled(this, it)
        }
        bindSwitchRow(binding.rowGpsUpload, R.string.settings_driver_gps_upload, AppSettings.getDriverGpsUploadEnabled(this)) {
            AppSettings.setDriverGpsUploadEnabled(this, it)
        }
    }

    private fun syncSwitches() {
        binding.rowSounds.settingsSwitch.isChecked = AppSettings.getDriverSoundsEnabled(this)
        binding.rowVibration.settingsSwitch.isChecked = AppSettings.getDriverVibrationEnabled(this)
        binding.rowLiveAlerts.settingsSwitch.isChecked = AppSettings.getDriverLiveAlertsEnabled(this)
        binding.rowGpsUpload.settingsSwitch.isChecked = AppSettings.getDriverGpsUploadEnabled(this)
    }

    private fun bindSwitchRow(
        row: ItemPrefsSwitchRowBinding,
        labelRes: Int,
        checked: Boolean,
        onChanged: (Boolean) -> Unit,
    ) {
        row.settingsSwitchLabel.setText(labelRes)
        // Removing any earlier listener first means setting the initial value below does not
        // trigger a write to AppSettings.
        row.settingsSwitch.setOnCheckedChangeListener(null)
        row.settingsSwitch.isChecked = checked
        // Registered only after the initial value is set, so it reacts only to later changes.
        row.settingsSwitch.setOnCheckedChangeListener { _, isChecked ->
            onChanged(isChecked)
        }
    }
}
