/*
 * Shows fleet units as markers on an osmdroid map and keeps a loading overlay up until the fleet
 * request has finished and the tile queue has drained. Three atomic flags coordinate this.
 * loadFleet's result sets fleetLoaded, the polling tileSettleCheck sets tilesReady, and hideLoader
 * sets loaderHidden once, which also stops further polling. Scroll, zoom and tile-completion
 * events re-arm a debounced tile check, and a timeout hides the loader regardless. loadFleet
 * resets all three flags, so refresh and retry restart the whole cycle.
 */
package com.sysanex.driverapp.ui.map

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.BottomSheetFleetUnitBinding
import com.sysanex.driverapp.databinding.ContentMapBrowseBinding
import com.sysanex.driverapp.time.WireDateTimes
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.FleetMapUnit
import io.sentry.android.core.SentryLogcatAdapter
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.launch
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class MapBrowseActivity : DriverChromeActivity() {

    private lateinit var binding: ContentMapBrowseBinding
    private val api = SysanexApi.shared
    /**
     * Holds only the overlays added by applyMarkers, so the next load removes exactly these from
     * the map and leaves any other overlays in place.
     */
    private val markers = mutableListOf<Marker>()
    /**
     * Lets a marker's click listener find its unit; cleared and refilled together with markers on
     * every load.
     */
    private val unitsByMarker = mutableMapOf<Marker, FleetMapUnit>()
    /**
     * Both loaderTimeout and tileSettleCheck are posted on this handler, so removeCallbacks here
     * cancels them.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Becomes true when the fleet request ends, on success or failure; it is one of the two
     * conditions maybeHideLoader needs.
     */
    private val fleetLoaded = AtomicBoolean(false)
    /**
     * Set at most once per load through compareAndSet in markTilesReady; while true,
     * scheduleTileSettleCheck does nothing.
     */
    private val tilesReady = AtomicBoolean(false)
    /**
     * Guards hideLoader so the chrome loading is hidden once per load; while true, no further tile
     * checks are scheduled.
     */
    private val loaderHidden = AtomicBoolean(false)

    private val mapListener =
        object : MapListener {
            // Returning false leaves the event unconsumed; each pan or zoom restarts the settle
            // delay, so polling waits until movement stops.
            override fun onScroll(event: ScrollEvent?): Boolean {
                scheduleTileSettleCheck()
                return false
            }

            override fun onZoom(event: ZoomEvent?): Boolean {
                scheduleTileSettleCheck()
                return false
            }
        }

    /**
     * Success and failure messages both re-arm the settle check, so the queue is read again
     * shortly after any tile request finishes.
     */
    private val tileCompleteHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MapTileProviderBase.MAPTILE_SUCCESS_ID ||
                    msg.what == MapTileProviderBase.MAPTILE_FAIL_ID
                ) {
                    scheduleTileSettleCheck()
                }
            }
        }

    // Polls the tile queue until it drains; a failed lookup counts as still pending.
    private val tileSettleCheck =
        Runnable {
            if (tilesReady.get() || loaderHidden.get()) return@Runnable
            val pending = runCatching { binding.map.tileProvider.queueSize.toLong() }.getOrDefault(1L)
            if (pending <= 0L) {
                markTilesReady()
            } else {
                // With tiles still queued, for example a queue size of 3, the check repeats every
                // 250 ms instead of the longer debounce delay.
                scheduleTileSettleCheck(TILE_POLL_MS)
            }
        }

    /**
     * Fallback for when tiles never settle or the request never returns; it logs both flags so the
     * stuck condition shows up, then hides the loader anyway.
     */
    private val loaderTimeout =
        Runnable {
            SentryLogcatAdapter.w(TAG, "map_loader_timeout fleetLoaded=${fleetLoaded.get()} tilesReady=${tilesReady.get()}")
            hideLoader()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setChromeContentStyle(ChromeContentStyle.Full)
        setChromeTitle(R.string.home_browse_map)
        // The refresh item reruns the whole load; any other item is reported as not handled.
        setupChromeMenu(R.menu.menu_map_browse) { item ->
            if (item.itemId == R.id.action_refresh) {
                loadFleet()
                true
            } else {
                false
            }
        }

        // binding must exist before any map setup below; onDestroy checks isInitialized because it
        // can run without this assignment.
        binding = setChromeContent(ContentMapBrowseBinding::inflate)
        binding.map.setMultiTouchControls(true)
        binding.map.setTileSource(CartoLightTileSource.getInstance())
        binding.map.setMinZoomLevel(MIN_ZOOM)
        binding.map.setMaxZoomLevel(MAX_ZOOM)
        binding.map.controller.setZoom(DEFAULT_ZOOM)
        binding.map.controller.setCenter(GeoPoint(DEFAULT_CENTER_LAT, DEFAULT_CENTER_LNG))
        binding.map.addMapListener(mapListener)
        // Registering here connects tile completion to the settle check; onDestroy removes the
        // handler again.
        binding.map.tileProvider.tileRequestCompleteHandlers.add(tileCompleteHandler)
        binding.buttonMapRetry.setOnClickListener { loadFleet() }

        // The loader is shown first so the timeout is armed before the first tile check (500 ms)
        // and the fleet request start.
        showLoader()
        scheduleTileSettleCheck(TILE_FIRST_CHECK_MS)
        loadFleet()
    }

    override fun onResume() {
        super.onResume()
        binding.map.onResume()
    }

    override fun onPause() {
        binding.map.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels pending runnables so they do not run against a destroyed activity.
        mainHandler.removeCallbacks(loaderTimeout)
        mainHandler.removeCallbacks(tileSettleCheck)
        if (::binding.isInitialized) {
            binding.map.removeMapListener(mapListener)
            binding.map.tileProvider.tileRequestCompleteHandlers.remove(tileCompleteHandler)
        }
        super.onDestroy()
    }

    private fun loadFleet() {
        val settings = AppSettings.read(this)
        // The flags are reset before showLoader and scheduling; loaderHidden in particular must be
        // false again, or scheduleTileSettleCheck would return early.
        fleetLoaded.set(false)
        tilesReady.set(false)
        loaderHidden.set(false)
        showLoader()
        hideStatusPanel()
        scheduleTileSettleCheck(TILE_FIRST_CHECK_MS)

        // lifecycleScope ties the request to the activity's lifecycle, and the callbacks run on
        // the main thread where views and flags are touched.
        lifecycleScope.launch {
            api.getFleetTrips(
                settings.apiBaseUrl,
                settings.bearerToken,
                settings.companyId
            ).onSuccess { units ->
                applyMarkers(units)
                fleetLoaded.set(true)
                // An empty list still waits for tiles before the loader hides; the status panel
                // appears without a retry button.
                if (units.isEmpty()) {
                    showEmptyState()
                }
                scheduleTileSettleCheck()
                maybeHideLoader()
            }.onFailure { e ->
                SentryLogcatAdapter.e(TAG, "map_fleet_load_failed", e)
                // On failure the loader hides at once without waiting for tiles, and the error
                // panel offers retry.
                fleetLoaded.set(true)
                showErrorState()
                hideLoader()
            }
        }
    }

    private fun applyMarkers(units: List<FleetMapUnit>) {
        // Removes only the previous load's markers before rebuilding both collections.
        markers.forEach { binding.map.overlays.remove(it) }
        markers.clear()
        unitsByMarker.clear()

        if (units.isEmpty()) {
            binding.map.invalidate()
            return
        }

        var first: GeoPoint? = null
        units.forEach { unit ->
            val position = GeoPoint(unit.lat, unit.lng)
            // The first unit's position becomes the point the camera moves to.
            if (first == null) first = position

            val markerId = FleetMarkerIcons.resolveMarkerId(unit)
            val drawable =
                ContextCompat.getDrawable(
                    this,
                    FleetMarkerIcons.drawableFor(markerId)
                )

            val marker = Marker(binding.map).apply {
                this.position = position
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                this.icon = drawable
                setOnMarkerClickListener { m, _ ->
                    val tapped = unitsByMarker[m] ?: unit
                    showUnitSheet(tapped)
                    true
                }
            }

            binding.map.overlays.add(marker)
            markers.add(marker)
            unitsByMarker[marker] = unit
        }

        // Centres on the first unit at zoom 10; the move asks for new tiles, so the settle check
        // is re-armed after invalidate.
        first?.let {
            binding.map.controller.animateTo(it)
            binding.map.controller.setZoom(FLEET_FOCUS_ZOOM)
        }
        binding.map.invalidate()
        scheduleTileSettleCheck()
    }

    private fun showUnitSheet(unit: FleetMapUnit) {
        val sheetBinding = BottomSheetFleetUnitBinding.inflate(layoutInflater)
        // Title priority is "origin → destination" when both are present, then the label, then the
        // generic active-trip text.
        val routeTitle =
            when {
                unit.origin.isNotBlank() && unit.destination.isNotBlank() ->
                    "${unit.origin} → ${unit.destination}"
                unit.label.isNotBlank() -> unit.label
                else -> getString(R.string.trip_active)
            }
        sheetBinding.textFleetCompany.text =
            unit.companyName.ifBlank { getString(R.string.team_company_unknown) }
        sheetBinding.textFleetRoute.text = routeTitle
        sheetBinding.textFleetStatus.text =
            unit.statusShortLabel.ifBlank { unit.statusLabel.ifBlank { unit.status } }
        // The driver row is hidden when the name is null or blank, but its text is still
        // formatted.
        sheetBinding.textFleetDriver.visibility =
            if (unit.driverName.isNullOrBlank()) View.GONE else View.VISIBLE
        sheetBinding.textFleetDriver.text = getString(R.string.map_fleet_driver, unit.driverName)
        sheetBinding.textFleetGps.text =
            getString(
                R.string.map_fleet_gps_line,
                formatGpsTime(unit.lastGpsAt),
                getString(if (unit.connected) R.string.map_fleet_connected else R.string.map_fleet_no_signal)
            )
        sheetBinding.textFleetSeats.text = getString(R.string.map_fleet_seats, unit.seatsAvailable)
        sheetBinding.textFleetCoords.text = getString(R.string.trip_coords, unit.lat, unit.lng)

        BottomSheetDialog(this).apply {
            setContentView(sheetBinding.root)
            show()
        }
    }

    private fun showLoader() {
        showChromeLoading(getString(R.string.map_loading))
        // Removing before posting makes repeated calls restart the 12 s timer rather than stack
        // several timeouts.
        mainHandler.removeCallbacks(loaderTimeout)
        mainHandler.postDelayed(loaderTimeout, LOADER_TIMEOUT_MS)
    }

    /**
     * Debounce: each call cancels the pending check and posts it again, so it runs only after
     * delayMs without another call.
     */
    private fun scheduleTileSettleCheck(delayMs: Long = TILE_SETTLE_MS) {
        if (tilesReady.get() || loaderHidden.get()) return
        mainHandler.removeCallbacks(tileSettleCheck)
        mainHandler.postDelayed(tileSettleCheck, delayMs)
    }

    private fun markTilesReady() {
        // compareAndSet makes sure maybeHideLoader is called once per load from here, even if
        // checks overlap.
        if (tilesReady.compareAndSet(false, true)) {
            maybeHideLoader()
        }
    }

    private fun maybeHideLoader() {
        if (fleetLoaded.get() && tilesReady.get()) {
            hideLoader()
        }
    }

    private fun hideLoader() {
        // Only the first caller proceeds; it cancels both runnables so neither fires after the
        // loader is gone.
        if (!loaderHidden.compareAndSet(false, true)) return
        mainHandler.removeCallbacks(loaderTimeout)
        mainHandler.removeCallbacks(tileSettleCheck)
        hideChromeLoading()
    }

    private fun showEmptyState() {
        binding.mapStatusPanel.visibility = View.VISIBLE
        binding.textMapStatus.text = getString(R.string.map_fleet_empty)
        binding.buttonMapRetry.visibility = View.GONE
    }

    private fun showErrorState() {
        binding.mapStatusPanel.visibility = View.VISIBLE
        binding.textMapStatus.text = getString(R.string.map_load_failed)
        binding.buttonMapRetry.visibility = View.VISIBLE
    }

    private fun hideStatusPanel() {
        binding.mapStatusPanel.visibility = View.GONE
        binding.buttonMapRetry.visibility = View.GONE
    }

    /**
     * A blank value gives the no-signal text, and an unparseable value is shown raw; the age is
     * clamped at 0 so a timestamp in the future reads as now.
     */
    private fun formatGpsTime(iso: String): String {
        if (iso.isBlank()) return getString(R.string.home_position_no_signal)
        val then = WireDateTimes.parseEpochMs(iso) ?: return iso
        val now = System.currentTimeMillis()
        val minutes = max(0L, TimeUnit.MILLISECONDS.toMinutes(now - then))
        return formatGpsMinutes(minutes, then)
    }

    /**
     * For example, 0 minutes gives the "now" text, 45 gives the minutes text, and 90 gives the
     * short clock time of then.
     */
    private fun formatGpsMinutes(minutes: Long, then: Long): String =
        when {
            minutes < 1 -> getString(R.string.home_session_counter_now)
            minutes < MINUTES_PER_HOUR -> {
                getString(R.string.home_session_counter_minutes, minutes)
            }
            else -> DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(Date(then))
        }

    /**
     * Zoom values are osmdroid zoom levels, and the _MS timings are milliseconds for the handler
     * posts.
     */
    companion object {
        private const val TAG = "MapBrowse"
        private const val DEFAULT_CENTER_LAT = 12.5
        private const val DEFAULT_CENTER_LNG = 122.0
        private const val DEFAULT_ZOOM = 6.0
        private const val MIN_ZOOM = 4.0
        private const val MAX_ZOOM = 20.0
        private const val FLEET_FOCUS_ZOOM = 10.0
        private const val MINUTES_PER_HOUR = 60L
        private const val TILE_FIRST_CHECK_MS = 500L
        private const val TILE_SETTLE_MS = 400L
        private const val TILE_POLL_MS = 250L
        private const val LOADER_TIMEOUT_MS = 12_000L
    }
}
