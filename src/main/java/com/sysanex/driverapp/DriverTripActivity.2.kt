package com.sysanex.driverapp

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.realtime.TripMercureRefreshBus
import com.sysanex.driverapp.trip.EmptyDepartureConfirmation
import com.sysanex.driverapp.trip.HubPhaseTimelineState
import com.sysanex.driverapp.trip.TripGpsTrailHelper
import com.sysanex.driverapp.trip.TripHubPhaseTimeline
import com.sysanex.driverapp.trip.TripPassengerAdapter
import com.sysanex.driverapp.trip.TripPassengerRow
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.DriverDialogHelper
import com.sysanex.driverapp.ui.map.CartoLightTileSource
import com.sysanex.network.SysanexApi
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Polyline

class DriverTripActivity : DriverActivity() {
    private lateinit var binding: ActivityTripBinding
    private var estimatedDepartAt: String? = null
    private lateinit var fused: FusedLocationProviderClient
    private var gpsSentUntilMs = 0L
    private var gpsStatusJob: Job? = null
    private lateinit var gpsTrail: TripGpsTrailHelper
    private lateinit var passengerAdapter: TripPassengerAdapter
    private var tripElapsedJob: Job? = null
    private val api = SysanexApi.shared
    lateinit var travelRouteId: String
    private lateinit var currentPhase: TripPhase
    /**
     * The value stays at -1 until a manifest total is known.
     */
    private var expectedPassengerCount = -1
    private val polyline = Polyline()

    private val alertLogListener: () -> Unit = {
        TripAlertChipPresenter.apply(
            binding.textOperatorAlertChip,
            TripAlertLog.liveAlerts(),
            TripAlertLog.isTransportAlertMuted(),
        )
        if (TripAlertLog.hasOwnerActiveAlerts()) {
            // Polling is re-applied only while owner alerts are active.
            applyJobPolling()
        }
        refreshLiveUpdatesUi()
    }

    private val tripRefreshListener: () -> Unit = {
        updatePassengersUi()
    }

    private val mapLoaderHandler = Handler(Looper.getMainLooper())
    private val mapTilesReady = AtomicBoolean(false)
    private val mapLoaderHidden = AtomicBoolean(false)

    private val mapListener =
        object : MapListener {
            override fun onScroll(event: ScrollEvent?): Boolean {
                scheduleMapTileSettleCheck()
                // Returning false leaves the event unconsumed, so other map listeners still
                // receive it.
                return false
            }

            override fun onZoom(event: ZoomEvent?): Boolean {
                scheduleMapTileSettleCheck()
                return false
            }
        }

    // Notified by the map's tile provider whenever a tile request finishes.
    private val mapTileCompleteHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                scheduleMapTileSettleCheck()
            }
        }

    private val mapTileSettleCheck =
        Runnable {
            // The tiles have settled, so the pending 12 s fallback is dropped before hiding.
            mapLoaderHandler.removeCallbacks(mapLoaderTimeout)
            hideMapLoader()
        }

    private val mapLoaderTimeout =
        Runnable {
            hideMapLoader()
        }

    private fun setupMapAndTrail() {
        fused = LocationServices.getFusedLocationProviderClient(this)
        gpsTrail =
            TripGpsTrailHelper(
                activity = this,
                binding = binding,
                api = api,
                polyline = polyline,
                geoLabelResolver = (application as DriverApp).geoLabelResolver,
            )
        binding.map.setMultiTouchControls(true)
        binding.map.setTileSource(CartoLightTileSource.getInstance())
        binding.map.setMinZoomLevel(4.0)
        binding.map.setMaxZoomLevel(21.0)
        binding.map.addMapListener(mapListener)
        binding.map.tileProvider.tileRequestCompleteHandlers.add(mapTileCompleteHandler)
        // Zoom and centre are applied after the view is laid out, once the map has its size.
        binding.map.post {
            binding.map.controller.setZoom(8.0)
            binding.map.controller.setCenter(GeoPoint(12.5, 122.0))
        }
        binding.map.overlays.add(polyline)
        showMapLoader()
        // The first check waits 400 ms instead of the usual 250 ms. If no tile or map event
        // arrives by then, the loader hides anyway.
        scheduleMapTileSettleCheck(initialDelayMs = 400)
        gpsTrail.updateTripSummaryGpsOnly()
    }

    private fun showMapLoader() {
        mapTilesReady.set(false)
        mapLoaderHidden.set(false)
        showLoading(getString(R.string.map_loading))
        mapLoaderHandler.removeCallbacks(mapLoaderTimeout)
        // This is a fallback. If tiles never report completion, the loader still hides after 12 s.
        mapLoaderHandler.postDelayed(mapLoaderTimeout, MAP_TILES_TIMEOUT_MS)
    }

    // Restarts the settle delay on every tile or map event until the loader is hidden.
    private fun scheduleMapTileSettleCheck(initialDelayMs: Long = MAP_TILES_SETTLE_MS) {
        // Once the loader is hidden, later scrolls, zooms and tile completions no longer schedule
        // checks.
        if (mapTilesReady.get() || mapLoaderHidden.get()) return
        mapLoaderHandler.removeCallbacks(mapTileSettleCheck)
        mapLoaderHandler.postDelayed(mapTileSettleCheck, initialDelayMs)
    }

    private fun hideMapLoader() {
        // The compare-and-set lets only the first caller through, so hideLoading runs once even
        // when the timeout and the settle check both fire.
        if (!mapLoaderHidden.compareAndSet(false, true)) return
        mapTilesReady.set(true)
        mapLoaderHandler.removeCallbacks(mapLoaderTimeout)
        mapLoaderHandler.removeCallbacks(mapTileSettleCheck)
        hideLoading()
    }

    private fun setupPassengersSection() {
        passengerAdapter = TripPassengerAdapter(
            onPassengerClick = { passenger -> showPassengerDetails(passenger) },
        )
        binding.recyclerPassengers.layoutManager = LinearLayoutManager(this)
        binding.recyclerPassengers.adapter = passengerAdapter
        binding.recyclerPassengers.setHasFixedSize(false)
        updatePassengerSummary()
        // Passengers can only be added once a route id is set.
        binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        binding.buttonAddPassenger.setOnClickListener { showAddPassengerDialog() }
    }

    private fun setupTripActions() {
        TripAlertLog.addListener(alertLogListener)
        // The same listener serves alert-log changes and notification status changes, so both
        // refresh the chip and the live-updates UI.
        DriverNotificationManager.addStatusListener(alertLogListener)
        TripMercureRefreshBus.addListener(tripRefreshListener)
        refreshLiveUpdatesUi()
        updatePassengersUi()
        binding.buttonDepart.setOnClickListener { maybeConfirmEmptyDeparture() }
    }

    private fun maybeConfirmEmptyDeparture() {
        val confirmEnabled = AppSettings.getEnableEmptyDepartureConfirmation(this)
        // A count of -1 means the manifest total is not known, and it is passed as null.
        val manifestTotal = expectedPassengerCount.takeIf { it >= 0 }
        val needConfirm =
            EmptyDepartureConfirmation.shouldConfirm(
                confirmEnabled = confirmEnabled,
                nowUtc = Instant.now(),
                estimatedDepartUtc = estimatedDepartAt,
                passengersOnboard = passengerAdapter.onboardCount(),
                manifestPassengerTotal = manifestTotal,
            )
        if (!needConfirm) {
            departTrip()
            return
        }
        DriverDialogHelper.alertBuilder(this)
            .setTitle(R.string.empty_departure_confirm_title)
            .setMessage(R.string.empty_departure_confirm_body)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ -> departTrip() }
            .show()
    }

    private fun refreshPhaseTimeline() {
        // The ticker or a listener may call this before the layout is bound; in that case it does
        // nothing.
        if (!::binding.isInitialized) return
        // A stored value of 0 or less means boarding has no recorded start and is passed as null.
        val boardingMs = AppSettings.getActiveTripStartedAtMs(this).takeIf { it > 0 }
        val liveClockBaseMs =
            TripHubPhaseTimeline.liveClockForPhase(currentPhase, estimatedDepartAt, boardingMs)
        TripHubPhaseTimeline.bind(
            container = binding.layoutPhaseTimeline,
            state =
                HubPhaseTimelineState(
                    phase = currentPhase,
                    boardingStartedAtMs = boardingMs,
                    estimatedDepartAt = estimatedDepartAt,
                    tripLiveClockStartMs = liveClockBaseMs,
                ),
            departButton = binding.buttonDepart,
        )
        // This runs after bind, so the button's final enabled state comes from canDepart.
        binding.buttonDepart.isEnabled = TripPhaseController.canDepart(currentPhase)
    }

    private fun showGpsSentChip() {
        // This uses the monotonic clock, so changing the wall clock does not stretch or cut the 3
        // s window. With the 500 ms ticker, the label disappears between 3.0 and 3.5 s later.
        gpsSentUntilMs = SystemClock.elapsedRealtime() + GPS_SENT_CHIP_MS
        refreshGpsUploadStatusLine()
    }

    private fun refreshGpsUploadStatusLine() {
        if (!::binding.isInitialized) return
        val nowReal = SystemClock.elapsedRealtime()
        // This is false until showGpsSentChip has run, because the deadline starts at 0.
        val gpsSignalSent = nowReal < gpsSentUntilMs
        val boarding = TripPhaseController.isBoardingUi(currentPhase)
        val inTransit = TripPhaseController.isInTransitUi(currentPhase)
        // Each label appears only in its own UI phase, and only while the sent window is open.
        binding.textGpsUploadStatus.isVisible = boarding && gpsSignalSent
        binding.textGpsUploadStatusTransit.isVisible = inTransit && gpsSignalSent
        if (gpsSignalSent) {
            val label = getString(R.string.gps_signal_sent)
            binding.textGpsUploadStatus.text = label
            binding.textGpsUploadStatusTransit.text = label
        }
    }

    private fun startGpsStatusTicker() {
        // The previous loop is cancelled so only one ticker runs. lifecycleScope ends it when the
        // activity is destroyed.
        gpsStatusJob?.cancel()
        gpsStatusJob =
            lifecycleScope.launch {
                while (true) {
                    refreshGpsUploadStatusLine()
                    delay(GPS_STATUS_REFRESH_MS)
                }
            }
    }

    private fun startTripElapsedTicker() {
        // Any earlier loop is cancelled first so the timeline is not refreshed twice per second.
        tripElapsedJob?.cancel()
        tripElapsedJob =
            lifecycleScope.launch {
                while (true) {
                    refreshPhaseTimeline()
                    delay(TRIP_ELAPSED_REFRESH_MS)
                }
            }
    }

    companion object {
        private const val MAP_TILES_SETTLE_MS = 250L
        private const val MAP_TILES_TIMEOUT_MS = 12_000L
        private const val GPS_STATUS_REFRESH_MS = 500L
        private const val TRIP_ELAPSED_REFRESH_MS = 1000L
        private const val GPS_SENT_CHIP_MS = 3000L
    }
}
