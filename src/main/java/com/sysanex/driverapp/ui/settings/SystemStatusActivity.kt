/*
 * Builds a diagnostics screen showing the API base URL and health, app and backend versions,
 * bearer token and expiry, network state, Mercure topics and received messages, local trip archive
 * totals and the cached global settings. renderLocal fills every section that needs no network
 * call and runs on create, start and resume. refreshAll shows a loading indicator, fetches health
 * and then refreshes effective settings in a coroutine, and renders the memory and health rows
 * along with everything else. Listeners registered in onStart and removed in onStop redraw the
 * Mercure and settings sections when those sources change. The apiHealthy and refreshInFlight
 * fields carry state between these calls.
 */
package com.sysanex.driverapp.ui.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.databinding.ContentSystemStatusBinding
import com.sysanex.driverapp.databinding.IncludeSectionHeaderBinding
import com.sysanex.driverapp.databinding.ItemStatusKvRowBinding
import com.sysanex.driverapp.databinding.ItemStatusMercureMessageRowBinding
import com.sysanex.driverapp.databinding.ItemStatusTopicRowBinding
import com.sysanex.driverapp.network.NetworkConnectionSnapshot
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.MercureReceivedMessageLog
import com.sysanex.driverapp.settings.EffectiveSettingsJson
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.driverapp.settings.JwtExpiryParser
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.HealthStatusDto
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Read-only driver-facing system diagnostics. Access is controlled by
 * [AppSettings.isSystemStatusVisible].
 */
class SystemStatusActivity : DriverChromeActivity() {

    /**
     * Assigned in onCreate only after the visibility check passes, so it stays uninitialized when
     * onCreate finishes early; the listeners, onResume and refreshAll check isInitialized for that
     * reason.
     */
    private lateinit var binding: ContentSystemStatusBinding
    private val api = SysanexApi.shared
    /**
     * Created on first use, which is renderMemory inside refreshAll's coroutine.
     */
    private val archive by lazy { LocalTripArchiveRepository(this) }
    /**
     * True from the start of refreshAll until its coroutine's finally block; a second refresh
     * request in that window, such as a repeated tap on the menu action, returns at once.
     */
    private var refreshInFlight = false
    /**
     * Last health outcome, false until a health response reports ok or healthy; renderLocal
     * reapplies it to the API header because renderLocal does not fetch health itself.
     */
    private var apiHealthy = false

    /**
     * Kept in a field so the same instance is passed to add and remove in onStart and onStop. The
     * finishing, destroyed and binding check runs inside the posted block, so a notification that
     * arrives as the screen closes draws nothing.
     */
    private val mercureStatusListener: () -> Unit = {
        runOnUiThread {
            if (!isFinishing && !isDestroyed && this::binding.isInitialized) renderMercure()
        }
    }

    /**
     * Redraws only the received-message list, not the topic list.
     */
    private val mercureReceivedListener: () -> Unit = {
        runOnUiThread {
            if (!isFinishing && !isDestroyed && this::binding.isInitialized) renderMercureReceived()
        }
    }

    /**
     * Redraws only the global settings block.
     */
    private val settingsChangedListener: () -> Unit = {
        runOnUiThread {
            if (!isFinishing && !isDestroyed && this::binding.isInitialized) renderGlobalSettings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked before any UI setup; returning here leaves binding uninitialized, which the
        // guards elsewhere depend on.
        if (!AppSettings.isSystemStatusVisible(this)) {
            finish()
            return
        }
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.settings_system_status)
        // Only this menu path passes showToastOnSettings = true, so the automatic refresh at the
        // end of onCreate never shows the success toast.
        setupChromeMenu(R.menu.menu_system_status) { item ->
            when (item.itemId) {
                R.id.action_refresh -> {
                    refreshAll(showToastOnSettings = true)
                    true
                }
                else -> false
            }
        }
        // bindStaticLabels, renderLocal and refreshAll all use binding, so they must run after
        // this assignment.
        binding = setChromeContent(ContentSystemStatusBinding::inflate)
        bindStaticLabels()
        renderLocal()
        refreshAll()
    }

    override fun onStart() {
        super.onStart()
        // Checked again on every start, so the screen closes if the setting was turned off while
        // it was in the background.
        if (!AppSettings.isSystemStatusVisible(this)) {
            finish()
            return
        }
        // Listeners exist only between onStart and onStop; changes made while the screen was
        // stopped are picked up by the renderLocal call below.
        DriverNotificationManager.addStatusListener(mercureStatusListener)
        MercureReceivedMessageLog.addListener(mercureReceivedListener)
        EffectiveSettingsSync.addListener(settingsChangedListener)
        renderLocal()
    }

    override fun onStop() {
        DriverNotificationManager.removeStatusListener(mercureStatusListener)
        MercureReceivedMessageLog.removeListener(mercureReceivedListener)
        EffectiveSettingsSync.removeListener(settingsChangedListener)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes local values each time the screen returns to the foreground; the guard covers
        // an onCreate that finished early.
        if (this::binding.isInitialized) renderLocal()
    }

    /**
     * Sets the fixed section titles and row labels once; the render methods fill in only the
     * values.
     */
    private fun bindStaticLabels() {
        binding.apply {
            bindSection(headerApi, R.string.system_status_section_api)
            bindSection(headerVersions, R.string.system_status_section_versions)
            bindSection(headerNetwork, R.string.system_status_section_network)
            bindSection(headerMercure, R.string.system_status_section_mercure)
            bindSection(headerMemory, R.string.system_status_section_memory)
            bindRow(rowApiBase, R.string.system_status_api_base)
            bindRow(rowHealthLatency, R.string.system_status_health_latency)
            bindRow(rowAppVersion, R.string.system_status_app_version)
            bindRow(rowBackendVersion, R.string.system_status_backend_version)
            bindRow(rowBackendBuild, R.string.system_status_backend_build)
            bindRow(rowToken, R.string.system_status_token_value)
            bindRow(rowTokenExpiry, R.string.system_status_token_expiry)
            bindRow(rowNetworkTransport, R.string.system_status_network_transport)
            bindRow(rowNetworkBandwidth, R.string.system_status_network_bandwidth)
            bindRow(rowNetworkMetered, R.string.system_status_network_metered)
            bindRow(rowMemoryTrips, R.string.system_status_memory_trips)
            bindRow(rowMemoryPending, R.string.system_status_memory_pending)
            bindRow(rowMemoryCaptures, R.string.system_status_memory_captures)
        }
    }

    private fun bindSection(header: IncludeSectionHeaderBinding, titleRes: Int) {
        header.sectionTitle.setText(titleRes)
    }

    /**
     * The check mark is shown only when ok is true; GONE removes it from the layout instead of
     * leaving a blank gap.
     */
    private fun IncludeSectionHeaderBinding.setSectionOk(ok: Boolean) {
        sectionStatusCheck.visibility = if (ok) View.VISIBLE else View.GONE
    }

    private fun bindRow(row: ItemStatusKvRowBinding, labelRes: Int) {
        row.statusKvLabel.setText(labelRes)
    }

    private fun ItemStatusKvRowBinding.setValue(value: CharSequence) {
        statusKvValue.setText(value)
    }

    /**
     * Skips when a refresh is already running or binding does not exist yet. Local values are
     * drawn at once, so only the network-dependent rows wait for the coroutine.
     */
    private fun refreshAll(showToastOnSettings: Boolean = false) {
        if (refreshInFlight || !this::binding.isInitialized) return
        refreshInFlight = true
        showChromeLoading(getString(R.string.loading_system_status))
        renderLocal()
        // Read before launch, so the health request uses the base URL that was set when the
        // refresh started.
        val baseUrl = AppSettings.read(this).apiBaseUrl
        lifecycleScope.launch {
            try {
                // Runs in sequence: the settings refresh starts only after the health fetch
                // returns. A health failure comes back as a failed Result that renderHealth draws,
                // not as a skipped render.
                val healthResult = api.fetchHealth(baseUrl)
                val settingsResult = EffectiveSettingsSync.refresh(
                    this@SystemStatusActivity,
                    source = EffectiveSettingsSync.Source.MANUAL,
                )
                // The screen may have started closing during the suspensions above; return@launch
                // still runs the finally block, which clears refreshInFlight.
                if (isFinishing || isDestroyed || !this@SystemStatusActivity::binding.isInitialized) return@launch
                // This is the only caller of the suspend renderMemory, so the trip archive rows
                // change only on a refresh.
                renderMemory()
                renderHealth(healthResult)
                renderNetwork()
                renderMercure()
                renderGlobalSettings()
                // Shown only for a user-requested refresh whose settings refresh succeeded; a
                // failed health check does not stop the toast.
                if (showToastOnSettings && settingsResult.isSuccess) {
                    AppToast.show(this@SystemStatusActivity, ToastStyle.Success, R.string.settings_global_refreshed)
                }
            } finally {
                // Cleared even on an exception or cancellation, so later refreshes are not
                // blocked; the loading indicator is hidden only while the activity is not
                // destroyed.
                refreshInFlight = false
                if (this@SystemStatusActivity::binding.isInitialized && !isDestroyed) {
                    hideChromeLoading()
                }
            }
        }
    }

    private fun renderLocal() {
        val session = AppSettings.read(this)
        // A blank base URL is shown as a dash.
        binding.rowApiBase.setValue(session.apiBaseUrl.ifBlank { "—" })
        val info = packageManager.getPackageInfo(packageName, 0)
        // Shows the version name followed by the long version code in parentheses, for example
        // "1.4.2 (142)".
        binding.rowAppVersion.setValue("${info.versionName} (${PackageInfoCompat.getLongVersionCode(info)})")
        renderToken(session.bearerToken)
        renderNetwork()
        renderMercure()
        renderGlobalSettings()
        // Reapplies the last known health result, because the health fetch happens only in
        // refreshAll.
        binding.headerApi.setSectionOk(apiHealthy)
    }

    private fun renderToken(token: String) {
        // A blank token sets both the token row and the expiry row to the "none" text.
        if (token.isBlank()) {
            binding.rowToken.setValue(getString(R.string.system_status_token_none))
            binding.rowTokenExpiry.setValue(getString(R.string.system_status_token_none))
            return
        }
        binding.rowToken.setValue(JwtExpiryParser.truncateToken(token))
        // A null expiry is shown as "unknown"; any other value is formatted as a medium date and
        // time in the default locale.
        val expiryMs = JwtExpiryParser.expiryEpochMs(token)
        binding.rowTokenExpiry.setValue(
            if (expiryMs == null) {
                getString(R.string.system_status_token_unknown)
            } else {
                DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                ).format(Date(expiryMs))
            },
        )
    }

    private fun renderNetwork() {
        val snap = NetworkConnectionSnapshot.capture(this)
        binding.headerNetwork.setSectionOk(snap.online)
        binding.rowNetworkTransport.setValue(snap.transport)
        binding.rowNetworkBandwidth.setValue(
            if (snap.downstreamKbps <= 0 && snap.upstreamKbps <= 0) {
                getString(R.string.system_status_token_unknown)
            } else {
                getString(
                    R.string.system_status_network_bandwidth_kbps,
                    snap.downstreamKbps,
                    snap.upstreamKbps,
                )
            },
        )
        binding.rowNetworkMetered.setValue(
            if (snap.metered) {
                getString(R.string.system_status_network_metered)
            } else {
                getString(R.string.system_status_network_unmetered)
            },
        )
    }

    /**
     * The header check follows the live connection state, and the topic rows are rebuilt from the
     * formatted active topics, with the count and empty-label text taken from rows.size. It ends
     * by redrawing the received list, so a status change refreshes both lists.
     */
    private fun renderMercure() {
        val connected = DriverNotificationManager.isLiveConnected()
        binding.headerMercure.setSectionOk(connected)
        val rows = MercureTopicsDisplayFormatter.format(
            DriverNotificationManager.activeTopics,
        )
        binding.textMercureTopicsCount.text = getString(
            R.string.system_status_mercure_topics_count,
            rows.size,
        )
        binding.textMercureTopicsEmpty.visibility =
            if (rows.isEmpty()) View.VISIBLE else View.GONE
        // Without this clear, every call would add a duplicate set of topic rows under the old
        // ones.
        binding.containerMercureTopics.removeAllViews()
        val inflater = LayoutInflater.from(this)
        rows.forEach { row ->
            val item = ItemStatusTopicRowBinding.inflate(
                inflater,
                binding.containerMercureTopics,
                true,
            )
            item.topicNumber.text = getString(
                R.string.system_status_mercure_topic_number,
                row.number,
            )
            item.topicValue.text = row.topic
        }
        renderMercureReceived()
    }

    private fun renderMercureReceived() {
        val entries = MercureReceivedMessageLog.snapshot()
        binding.textMercureReceivedCount.text = getString(
            R.string.system_status_mercure_received_count,
            entries.size,
        )
        binding.textMercureReceivedEmpty.visibility =
            if (entries.isEmpty()) View.VISIBLE else View.GONE
        binding.containerMercureReceived.removeAllViews()
        val inflater = LayoutInflater.from(this)
        // A new formatter is made on each call, and times use the device locale and time zone as
        // hours, minutes and seconds.
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        entries.forEach { entry ->
            val row = ItemStatusMercureMessageRowBinding.inflate(
                inflater,
                binding.containerMercureReceived,
                true,
            )
            val time = timeFormat.format(Date(entry.receivedAtMs))
            // Presentation falls back to type and then to a dash; for example, a blank
            // presentation with type "ride" shows "ride".
            row.messageMeta.text = getString(
                R.string.system_status_mercure_received_meta,
                time,
                entry.event.ifBlank { "—" },
                entry.presentation.ifBlank { entry.type.ifBlank { "—" } },
                entry.style.ifBlank { "—" },
            )
            // Falls back to type and then to event; if all three are blank the title is empty.
            row.messageTitle.text = entry.title.ifBlank {
                entry.type.ifBlank { entry.event }
            }
            row.messageBody.text = entry.body
            // The body line is collapsed when it is blank, so only messages with body text show a
            // body row.
            row.messageBody.visibility = if (entry.body.isBlank()) View.GONE else View.VISIBLE
            // Each row captures its own entry, so tapping it opens a dialog with that entry's
            // rawPreview.
            row.root.setOnClickListener {
                MaterialAlertDialogBuilder(
                    this,
                    R.style.ThemeOverlay_DriverDialog,
                )
                    .setTitle(R.string.system_status_mercure_received_detail_title)
                    .setMessage(entry.rawPreview)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * Sums pendingCount and captureBytes over all archive summaries and shows the summary count as
     * the trip count. Dividing by a Double keeps fractions: 3,145,728 bytes becomes 3.0 MB, and an
     * empty archive shows 0, 0 and 0.0.
     */
    private suspend fun renderMemory() {
        val summaries = archive.listSummaries()
        val pending = summaries.sumOf { it.pendingCount }
        val captureBytes = summaries.sumOf { it.captureBytes }
        binding.rowMemoryTrips.setValue(summaries.size.toString())
        binding.rowMemoryPending.setValue(pending.toString())
        binding.rowMemoryCaptures.setValue(
            getString(
                R.string.system_status_memory_bytes_mb,
                captureBytes / BYTES_PER_MB,
            ),
        )
    }

    private fun renderGlobalSettings() {
        // Cleared before the empty check, so rows from an earlier render do not remain when the
        // cache is now empty.
        binding.containerGlobalSettings.removeAllViews()
        val json = AppSettings.getCachedEffectiveSettingsJson(this)
        val rows = EffectiveSettingsJson.flatten(json)
        val fetchedAt = AppSettings.getEffectiveSettingsFetchedAtMs(this)
        // A fetch time of zero or below shows "not loaded"; the status line is set even when no
        // rows follow.
        binding.textGlobalSettingsStatus.text = if (fetchedAt <= 0L) {
            getString(R.string.settings_global_not_loaded)
        } else {
            getString(R.string.settings_global_updated, formatFetchedAt(fetchedAt))
        }
        if (rows.isEmpty()) {
            binding.textGlobalSettingsEmpty.visibility = View.VISIBLE
            return
        }
        binding.textGlobalSettingsEmpty.visibility = View.GONE
        val inflater = LayoutInflater.from(this)
        rows.forEach { (label, value) ->
            val item = ItemStatusKvRowBinding.inflate(
                inflater,
                binding.containerGlobalSettings,
                true,
            )
            item.statusKvLabel.text = label
            item.statusKvValue.text = value
            // Values are right-aligned, unlike the static key-value rows.
            item.statusKvValue.gravity = Gravity.END
        }
    }

    /**
     * Formats a medium date with a short time in the default locale.
     */
    private fun formatFetchedAt(epochMs: Long): String =
        DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM,
            DateFormat.SHORT,
        ).format(Date(epochMs))

    private fun renderHealth(
        result: Result<Pair<HealthStatusDto, Long>>,
    ) {
        // The API counts as healthy only for "ok" or "healthy", in any letter case: "OK" passes,
        // "degraded" does not. Latency is cut to an Int for the format string.
        result.onSuccess { (health, latencyMs) ->
            apiHealthy = health.status.equals("ok", ignoreCase = true) ||
                health.status.equals("healthy", ignoreCase = true)
            binding.headerApi.setSectionOk(apiHealthy)
            binding.rowHealthLatency.setValue(
                getString(R.string.system_status_health_latency_ms, latencyMs.toInt()),
            )
            binding.rowBackendVersion.setValue(
                health.version.ifBlank { "—" },
            )
            binding.rowBackendBuild.setValue(
                health.createdAt.ifBlank { "—" },
            )
        }
        // A failure resets apiHealthy, so later renderLocal calls also hide the API check mark
        // until a health fetch succeeds.
        result.onFailure {
            apiHealthy = false
            binding.headerApi.setSectionOk(false)
            binding.rowHealthLatency.setValue(
                getString(R.string.system_status_health_unreachable),
            )
            binding.rowBackendVersion.setValue(
                getString(R.string.system_status_token_unknown),
            )
            binding.rowBackendBuild.setValue("—")
        }
    }

    companion object {
        /**
         * 1,048,576 bytes, stored as a Double so the division in renderMemory keeps fractional
         * megabytes.
         */
        private const val BYTES_PER_MB = 1024.0 * 1024.0
    }
}
