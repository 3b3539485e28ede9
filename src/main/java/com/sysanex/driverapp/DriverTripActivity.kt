/*
 * Runs the driver's screen for one active trip. It resolves the trip session from the intent or
 * saved state, then builds the map, the passenger list and the trip actions, and loads the trip
 * detail from the server to decide which phase to show. The value in currentPhase decides which
 * controls are enabled, whether the camera capture service runs, and whether the GPS trail is
 * loaded and fed from TripCaptureStatus location callbacks. Process-wide listeners are registered
 * in onCreate and onStart and removed in onDestroy and onStop, while the repeating tickers started
 * in onResume are cancelled in onPause. Adding passengers, alighting, departing and ending the
 * trip each pass through a dialog and a server call; a successful end clears the local session and
 * returns to MainActivity.
 */
package com.sysanex.driverapp

import android.Manifest
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.sysanex.driverapp.audio.PassengerAddedSoundPlayer
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.databinding.BottomSheetTripAlertsBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.realtime.TripMercureRefreshBus
import com.sysanex.driverapp.sync.TripSyncCoordinator
import com.sysanex.driverapp.trip.ActiveTripDismisser
import com.sysanex.driverapp.trip.BoardingEstimateDefaults
import com.sysanex.driverapp.trip.EmptyDepartureConfirmation
import com.sysanex.driverapp.trip.HubPhaseTimelineState
import com.sysanex.driverapp.trip.PassengerAlightingErrors
import com.sysanex.driverapp.trip.PassengerDetailsHelper
import com.sysanex.driverapp.trip.RouteStop
import com.sysanex.driverapp.trip.RouteStopUtils
import com.sysanex.driverapp.trip.SeatMapCell
import com.sysanex.driverapp.trip.SeatMapGridTable
import com.sysanex.driverapp.trip.TripAlertAdapter
import com.sysanex.driverapp.trip.TripCaptureService
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.trip.TripGpsTrailHelper
import com.sysanex.driverapp.trip.TripHubPhaseTimeline
import com.sysanex.driverapp.trip.TripPassengerAdapter
import com.sysanex.driverapp.trip.TripPassengerRow
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.trip.TripSession
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.DriverBrandToolbar
import com.sysanex.driverapp.ui.common.DriverDialogHelper
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.driverapp.ui.map.CartoLightTileSource
import com.sysanex.driverapp.upload.EndTripPendingCaptureGate
import com.sysanex.driverapp.upload.TripCaptureDetailPolicy
import com.sysanex.network.SysanexApi
import io.sentry.android.core.SentryLogcatAdapter
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Polyline

class DriverTripActivity : DriverActivity() {
  /**
   * Assigned in onCreate only after the trip session resolves. If the session cannot be resolved,
   * the activity finishes first and this stays unset, so every callback that can arrive later
   * checks ::binding.isInitialized before touching views.
   */
  internal lateinit var binding: ActivityTripBinding

  internal val api = SysanexApi.shared
  /**
   * Copied from the session in resolveTripSession and onNewIntent. When blank, the route label and
   * route id can be filled in later from the server trip detail.
   */
  internal lateinit var tripId: String
  private lateinit var session: TripSession
  internal var routeLabel: String = ""
  internal var travelRouteId: String = ""
  private var originLabel: String = ""
  /**
   * ISO departure time for the boarding estimate. It is null until saved state, the server or
   * BoardingEstimateDefaults supplies one; a blank value is treated the same as null.
   */
  private var estimatedDepartAt: String? = null
  private var currentPhase: TripPhase = TripPhase.BoardingAtOrigin
  /**
   * Negative means the expected passenger count is unknown. Only values of 0 or more are ever
   * stored here, from the server or from the seat-count default.
   */
  private var expectedPassengerCount = -1
  /**
   * Interval handed to TripCaptureService.start, in ms. It is replaced only when the capture
   * policy resolves a non-null interval.
   */
  private var captureIntervalMs = 30_000L
  private var tripCaptureEnabled = false
  internal lateinit var gpsTrail: TripGpsTrailHelper
  internal lateinit var passengerAdapter: TripPassengerAdapter
  internal val passengerAddedSound by lazy { PassengerAddedSoundPlayer.create(this) }

  private lateinit var fused: FusedLocationProviderClient
  private val tripRepository = TripRepository(this)
  /**
   * Re-entry guards. isEndingTrip blocks a second end request and stops onPause from persisting
   * the session; isOffboarding allows one offboard request at a time; isPreparingEndTrip covers
   * the upload-count step before the end dialog appears.
   */
  private var isEndingTrip = false
  private var isOffboarding = false
  private var isPreparingEndTrip = false
  private var tripElapsedJob: Job? = null
  private var gpsStatusJob: Job? = null
  private var gpsSamplingJob: Job? = null
  private var captureBorderJob: Job? = null
  /**
   * elapsedRealtime deadline until which the "GPS signal sent" label stays visible. A value of 0
   * hides the label on the next refresh.
   */
  private var gpsSentUntilMs = 0L
  /**
   * Previous alert and capture counts, so the toolbar icon pulses only when a count grows, not on
   * every refresh.
   */
  private var lastAlertCount = 0
  private var lastCaptureCount = 0
  private var badgeLiveAlertsToolbar: TextView? = null
  private var iconLiveWifiToolbar: ImageView? = null
  private var wifiPulseAnimator: ObjectAnimator? = null

  /**
   * Trail overlay shared with TripGpsTrailHelper. Several methods reload the trail from the
   * backend when its actualPoints list is empty.
   */
  internal val polyline =
    Polyline().apply {
      outlinePaint.color = Color.argb(160, 6, 182, 212)
      outlinePaint.strokeWidth = 5f
    }

  /**
   * Listeners are held in fields so the exact same instance can be passed to removeListener in
   * onDestroy and onStop; a fresh lambda would not match the registered one.
   */
  private val alertLogListener: () -> Unit = {
    refreshLiveUpdatesUi()
  }
  private val tripRefreshListener: () -> Unit = {
    refreshPassengers()
  }
  private val gpsUploadStatusCallback: () -> Unit = {
    showGpsSentChip()
  }
  /**
   * Moves work to the UI thread before touching views, and skips the work once the activity is
   * finishing or destroyed, or before the binding exists.
   */
  private val captureStatusListener: () -> Unit = {
    runOnUiThread {
      if (!isFinishing && !isDestroyed && ::binding.isInitialized) {
        updateCaptureStatusUi()
      }
    }
  }
  /**
   * Each location change reported by TripCaptureStatus is applied to the trail on the UI thread;
   * applyLocationUpdateToTrailIfNeeded drops it unless the trip is in transit.
   */
  private val locationStatusListener: () -> Unit = {
    runOnUiThread {
      applyLocationUpdateToTrailIfNeeded()
    }
  }

  /**
   * Main-thread handler that runs the tile settle check and the loader timeout. The two atomic
   * flags stop any further scheduling once the loader has been hidden.
   */
  private val mapLoaderHandler = Handler(Looper.getMainLooper())
  private val mapTilesReady = AtomicBoolean(false)
  private val mapLoaderHidden = AtomicBoolean(false)

  /**
   * Scrolling or zooming queues new tiles, so either event restarts the settle delay instead of
   * hiding the loader early.
   */
  private val mapListener =
    object : MapListener {
      override fun onScroll(event: ScrollEvent?): Boolean {
        scheduleMapTileSettleCheck()
        return false
      }

      override fun onZoom(event: ZoomEvent?): Boolean {
        scheduleMapTileSettleCheck()
        return false
      }
    }

  /**
   * Added to the tile provider's completion handlers in setupMapAndTrail and removed in onDestroy.
   */
  private val mapTileCompleteHandler =
    object : Handler(Looper.getMainLooper()) {
      override fun handleMessage(msg: Message) {
        // 0 and 1: a tile request has finished, either loaded or failed.
        if (msg.what == 0 || msg.what == 1) {
          scheduleMapTileSettleCheck()
        }
      }
    }

  /** Hides the map loader once the tile queue is empty, otherwise polls again. */
  private val mapTileSettleCheck = Runnable {
    if (mapTilesReady.get() || mapLoaderHidden.get()) return@Runnable
    // If the queue size cannot be read, 1 is assumed so the check polls again in 200 ms rather
    // than hiding the loader on an unknown state.
    val queueSize = runCatching { binding.map.tileProvider.queueSize }.getOrDefault(1L)
    if (queueSize <= 0L) {
      hideMapLoader()
    } else {
      scheduleMapTileSettleCheck(MAP_TILE_POLL_MS)
    }
  }

  /**
   * Fallback after 12 s: logs a warning and hides the loader even if tiles are still queued, so a
   * slow or offline map cannot block the screen.
   */
  private val mapLoaderTimeout = Runnable {
    SentryLogcatAdapter.w(TAG, "trip_map_loader_timeout")
    hideMapLoader()
  }

  /**
   * Registered as a field initializer, as AndroidX requires registration before the activity is
   * started. The trip summary is refreshed whatever the results are; camera capture starts only
   * when the camera permission was granted in this request.
   */
  private val permissionLauncher: ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
      if (::gpsTrail.isInitialized) {
        gpsTrail.updateTripSummaryGpsOnly()
      }
      if (results[Manifest.permission.CAMERA] == true) {
        syncTripCaptureService()
        ensureTripCamera()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a session there is no trip to show, so the activity finishes before inflating any
    // views.
    if (!resolveTripSession(savedInstanceState)) {
      finish()
      return
    }

    // Setup order matters: setupMapAndTrail creates gpsTrail before anything can use it, and
    // setupPassengersSection creates passengerAdapter before refreshPassengers and the depart
    // check read it.
    ActivityTripBinding.inflate(layoutInflater).also { binding = it }
    setContentView(binding.root)
    setupTripChrome()
    setupMapAndTrail()
    setupPassengersSection()
    setupTripActions()

    maybeRequestPermissions()
    if (AppSettings.isLoggedIn(this)) {
      LocationTrackingService.refreshNotification(this)
    }
    // On a fresh start the locally stored phase is used. After recreation the phase already came
    // from the saved bundle in resolveTripSession and is kept.
    if (savedInstanceState == null) {
      currentPhase = session.readPhase(this)
    }
    applyPhaseUi()
    ensureDefaultBoardingEstimate()
    refreshPassengers()
    // Runs asynchronously and may replace the phase chosen above with the one resolved from the
    // server detail.
    loadTripPhaseAndMeta()

    // Back keeps the trip running and sends the app to the background.
    onBackPressedDispatcher.addCallback(this) {
      persistTripSession()
      moveTaskToBack(true)
    }
  }

  private fun resolveTripSession(savedInstanceState: Bundle?): Boolean {
    // A null session makes this return false, which finishes the activity in onCreate.
    val resolved = TripSession.resolve(this, intent, savedInstanceState) ?: return false
    session = resolved
    tripId = session.tripId
    routeLabel = session.routeLabel
    travelRouteId = session.travelRouteId
    // Values saved in onSaveInstanceState override the defaults; a blank saved departure time
    // becomes null so the default estimate can fill it in later.
    savedInstanceState?.getString(STATE_PHASE)?.let { currentPhase = TripPhase.fromApi(it) }
    savedInstanceState?.getString(STATE_ESTIMATED_DEPART)?.let { estimatedDepartAt = it.ifBlank { null } }
    savedInstanceState?.getString(STATE_ORIGIN_LABEL)?.let { originLabel = it }
    return true
  }

  private fun setupTripChrome() {
    // Falls back to the app name when the session has no route label yet.
    val titleText =
      if (routeLabel.isBlank()) {
        getString(R.string.app_name)
      } else {
        routeLabel
      }
    DriverBrandToolbar.applyAsActionBar(this, binding.toolbar, titleText, showBack = false)
  }

    private fun setupMapAndTrail() {
        // Besides the trail helper, the fused client is used only for the fresh fix requested when
        // offboarding a passenger.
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
        // Zoom is kept between levels 4 and 21.
        binding.map.setMinZoomLevel(4.0)
        binding.map.setMaxZoomLevel(21.0)
        binding.map.addMapListener(mapListener)
        binding.map.tileProvider.tileRequestCompleteHandlers.add(mapTileCompleteHandler)
        // Zoom and center are posted to run on the view's queue after this setup finishes, rather
        // than applied directly during onCreate.
        binding.map.post {
            binding.map.controller.setZoom(DEFAULT_MAP_ZOOM)
            binding.map.controller.setCenter(GeoPoint(DEFAULT_MAP_LAT, DEFAULT_MAP_LNG))
        }
        binding.map.overlays.add(polyline)
        // The loader covers the map until the tile queue drains: the first settle check runs after
        // 400 ms, and the 12 s timeout is the upper bound.
        showMapLoader()
        scheduleMapTileSettleCheck(initialDelayMs = MAP_TILE_FIRST_CHECK_MS)
        gpsTrail.updateTripSummaryGpsOnly()
    }

    /**
     * Resets both flags so settle checks can be scheduled again, and restarts the timeout from
     * this moment.
     */
    private fun showMapLoader() {
        mapTilesReady.set(false)
        mapLoaderHidden.set(false)
        showLoading(getString(R.string.map_loading))
        mapLoaderHandler.removeCallbacks(mapLoaderTimeout)
        mapLoaderHandler.postDelayed(mapLoaderTimeout, MAP_LOADER_TIMEOUT_MS)
    }

    // Restarts the settle delay on every tile or map event until the loader is hidden.
    private fun scheduleMapTileSettleCheck(initialDelayMs: Long = MAP_TILE_SETTLE_MS) {
        // Once the loader is hidden this is a no-op. Example: tile events arriving 100 ms apart
        // keep pushing the check 250 ms further out, so it runs only after 250 ms without an
        // event.
        if (mapTilesReady.get() || mapLoaderHidden.get()) return
        mapLoaderHandler.removeCallbacks(mapTileSettleCheck)
        mapLoaderHandler.postDelayed(mapTileSettleCheck, initialDelayMs)
    }

    private fun hideMapLoader() {
        // compareAndSet lets only the first caller through, so hideLoading runs once even if the
        // timeout and the settle check both fire.
        if (!mapLoaderHidden.compareAndSet(false, true)) return
        mapTilesReady.set(true)
        mapLoaderHandler.removeCallbacks(mapLoaderTimeout)
        mapLoaderHandler.removeCallbacks(mapTileSettleCheck)
        hideLoading()
    }

    private fun setupPassengersSection() {
        // Tapping a row opens the passenger details dialog.
        passengerAdapter = TripPassengerAdapter(
            onPassengerClick = { passenger -> showPassengerDetails(passenger) },
        )
        binding.recyclerPassengers.layoutManager = LinearLayoutManager(this)
        binding.recyclerPassengers.adapter = passengerAdapter
        binding.recyclerPassengers.setHasFixedSize(false)
        updatePassengerSummary()
        // Adding a passenger needs the travel route id to look up the route's stops, so the button
        // stays disabled while it is blank.
        binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        binding.buttonAddPassenger.setOnClickListener { showAddPassengerDialog() }
    }

    private fun setupTripActions() {
        // Each listener registered here is removed in onDestroy.
        TripAlertLog.addListener(alertLogListener)
        // The same listener serves alert-log changes and notification status changes, so both
        // refresh the live-updates UI.
        DriverNotificationManager.addStatusListener(alertLogListener)
        TripMercureRefreshBus.addListener(tripRefreshListener)
        refreshLiveUpdatesUi()
        updatePassengersUi()
        // Departure first goes through the empty-departure check.
        binding.buttonDepart.setOnClickListener { maybeConfirmEmptyDeparture() }
    }

    private fun maybeConfirmEmptyDeparture() {
        // A negative expected count is passed as null, so the check sees an unknown manifest
        // rather than a count of -1.
        val confirmEnabled = AppSettings.getEnableEmptyDepartureConfirmation(this)
        val manifestTotal = expectedPassengerCount.takeIf { it >= 0 }
        val needConfirm =
            EmptyDepartureConfirmation.shouldConfirm(
                enabled = confirmEnabled,
                now = Instant.now(),
                estimatedDepartAtIso = estimatedDepartAt,
                onboardCount = passengerAdapter.onboardCount(),
                expectedPassengerCount = manifestTotal,
            )
        // When no confirmation is needed, the trip departs at once; otherwise departTrip runs only
        // after the driver answers yes.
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

    /**
     * Called every second by the elapsed ticker, and after phase or estimate changes. A stored
     * start time of 0 or less is passed as null.
     */
    private fun refreshPhaseTimeline() {
        if (!::binding.isInitialized) return
        val boardingMs = AppSettings.getActiveTripStartedAtMs(this).takeIf { it > 0 }
        val liveClockLabel =
            TripHubPhaseTimeline.liveClockForPhase(currentPhase, estimatedDepartAt, boardingMs)
        TripHubPhaseTimeline.bind(
            container = binding.layoutPhaseTimeline,
            state =
                HubPhaseTimelineState(
                    phase = currentPhase,
                    startedAtMs = boardingMs,
                    estimatedDepartAtIso = estimatedDepartAt,
                    liveClockLabel = liveClockLabel,
                ),
            departButton = binding.buttonDepart,
        )
        // Keeps the depart button in step with the phase on every tick.
        binding.buttonDepart.isEnabled = TripPhaseController.canDepart(currentPhase)
    }

    private fun showGpsSentChip() {
        // Shows the label for 3 s. Example: a send at elapsedRealtime 10,000 keeps it visible
        // until 13,000, and the 500 ms status ticker hides it on its first run after that.
        gpsSentUntilMs = SystemClock.elapsedRealtime() + GPS_SENT_VISIBLE_MS
        refreshGpsUploadStatusLine()
    }

    /**
     * The boarding panel and the transit panel each have their own label; only the one for the
     * current phase is shown, and only while the deadline has not passed.
     */
    private fun refreshGpsUploadStatusLine() {
        if (!::binding.isInitialized) return
        val nowReal = SystemClock.elapsedRealtime()
        val gpsSignalSent = nowReal < gpsSentUntilMs
        val boarding = TripPhaseController.isBoardingUi(currentPhase)
        val inTransit = TripPhaseController.isInTransitUi(currentPhase)
        binding.textGpsUploadStatus.isVisible = boarding && gpsSignalSent
        binding.textGpsUploadStatusTransit.isVisible = inTransit && gpsSignalSent
        if (gpsSignalSent) {
            val label = getString(R.string.gps_signal_sent)
            binding.textGpsUploadStatus.text = label
            binding.textGpsUploadStatusTransit.text = label
        }
    }

    private fun startGpsStatusTicker() {
        // The previous loop is cancelled first, so repeated onResume calls never leave two loops
        // running. onPause and onDestroy cancel it as well.
        gpsStatusJob?.cancel()
        gpsStatusJob =
            lifecycleScope.launch {
                while (true) {
                    refreshGpsUploadStatusLine()
                    delay(GPS_STATUS_TICK_MS)
                }
            }
    }

    private fun startTripElapsedTicker() {
        // Same pattern as the GPS status ticker, ticking once per second to keep the phase
        // timeline's live clock current.
        tripElapsedJob?.cancel()
        tripElapsedJob =
            lifecycleScope.launch {
                while (true) {
                    refreshPhaseTimeline()
                    delay(ELAPSED_TICK_MS)
                }
            }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // If onCreate never resolved a session, the activity is finishing and the new intent is
        // ignored.
        if (!::session.isInitialized) return
        session = TripSession.mergeFromIntent(intent, session)
        tripId = session.tripId
        routeLabel = session.routeLabel
        travelRouteId = session.travelRouteId
        // Session fields are merged even before views exist; everything below needs the binding.
        if (!::binding.isInitialized) return

        // A stored phase for the trip replaces the current one; with none stored, the current
        // phase is kept.
        currentPhase = TripPhaseController.readStored(this, tripId) ?: currentPhase
        applyPhaseUi()
        ensureDefaultBoardingEstimate()
        applyTripTitleAndButtons()
        refreshPassengers()
        refreshLiveUpdatesUi()
        updateCaptureStatusUi()
        LocationTrackingService.refreshNotification(this)
        if (TripPhaseController.isInTransitUi(currentPhase)) {
            lifecycleScope.launch {
                // The trail is forced to reload only when no points are drawn yet.
                ensureTripMetaAndTrailFromBackend(forceTrail = polyline.actualPoints.isEmpty())
                startGpsTrailUpdatesIfNeeded()
            }
        }
    }

    private fun startGpsTrailUpdatesIfNeeded() {
        // Only in-transit phases have a trail. The previous sampling job is replaced rather than
        // left running alongside the new one.
        if (!TripPhaseController.isInTransitUi(currentPhase)) return
        gpsSamplingJob?.cancel()
        gpsSamplingJob = lifecycleScope.launch {
            ensureTripMetaAndTrailFromBackend()
            // If the backend gave no trail points, the last cached fix is shown so the map is not
            // empty. Live points arrive through locationStatusListener, not through this job.
            if (polyline.actualPoints.isEmpty()) {
                gpsTrail.applyCachedFixIfAvailable()
            }
        }
    }

    private fun applyLocationUpdateToTrailIfNeeded() {
        // Updates are dropped while boarding, after gpsTrail is known to be missing, or once the
        // activity is going away.
        if (!canApplyLiveTrailUpdate()) return
        val lat = TripCaptureStatus.lastLatitude
        val lng = TripCaptureStatus.lastLongitude
        // A point is plotted only when both coordinates are known; otherwise the trail helper
        // shows its stale-position state.
        if (lat != null && lng != null) {
            gpsTrail.onLocationUpdate(
                lat,
                lng,
                TripCaptureStatus.lastSpeedKmh,
                TripCaptureStatus.lastMotionStopped
            )
        } else {
            gpsTrail.applyStalePositionUi()
        }
    }

    private fun canApplyLiveTrailUpdate(): Boolean =
        !isFinishing && !isDestroyed &&
            ::gpsTrail.isInitialized &&
            TripPhaseController.isInTransitUi(currentPhase)

    private fun startCaptureBorderTicker() {
        captureBorderJob?.cancel()
        // Redraws the recording progress border every 150 ms while the activity is alive.
        captureBorderJob = lifecycleScope.launch {
            while (true) {
                refreshCaptureBorderProgress()
                delay(CAPTURE_BORDER_TICK_MS)
            }
        }
    }

    private fun refreshCaptureBorderProgress() {
        if (!::binding.isInitialized) return
        // The border shows progress only while the preview card is visible and a recording is
        // running; in every other case it resets to 0.
        val border = binding.captureProgressBorder
        val showingRecording = binding.cardCameraPreview.visibility == View.VISIBLE &&
            TripCaptureStatus.isRecording
        if (showingRecording) {
            border.progress = TripCaptureStatus.captureProgressFraction()
        } else {
            border.progress = 0f
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered here and removed in onStop, so capture and location callbacks drive the UI
        // only while the activity is started.
        TripCaptureStatus.addListener(captureStatusListener)
        TripCaptureStatus.addLocationListener(locationStatusListener)
    }

    override fun onDestroy() {
        // Cancels every ticker and job, clears the GPS feedback callback, and removes each
        // listener and map hook registered earlier. The map hooks are removed only when the
        // binding exists, because onCreate may have finished before creating it.
        wifiPulseAnimator?.cancel()
        gpsSamplingJob?.cancel()
        gpsSamplingJob = null
        gpsStatusJob?.cancel()
        gpsStatusJob = null
        tripElapsedJob?.cancel()
        tripElapsedJob = null
        captureBorderJob?.cancel()
        captureBorderJob = null
        GpsUploadFeedback.setTripStatusCallback(null)
        TripAlertLog.removeListener(alertLogListener)
        DriverNotificationManager.removeStatusListener(alertLogListener)
        TripMercureRefreshBus.removeListener(tripRefreshListener)
        TripCaptureStatus.removeListener(captureStatusListener)
        TripCaptureStatus.removeLocationListener(locationStatusListener)
        mapLoaderHandler.removeCallbacks(mapLoaderTimeout)
        mapLoaderHandler.removeCallbacks(mapTileSettleCheck)
        if (::binding.isInitialized) {
            binding.map.removeMapListener(mapListener)
            binding.map.tileProvider.tileRequestCompleteHandlers.remove(mapTileCompleteHandler)
        }
        super.onDestroy()
    }

    private fun persistTripSession() {
        // Returns early when onCreate never set tripId or it is blank.
        if (!::tripId.isInitialized || tripId.isBlank()) return
        val active = AppSettings.read(this).tripId
        // Only the currently active, not yet completed trip is persisted.
        if (active.isBlank() || active != tripId || TripPhaseController.isCompleted(currentPhase)) return
        // Copies the latest route label and id into the session before persisting, since both can
        // be filled in from trip detail after the session was created.
        session = session.copy(routeLabel = routeLabel, travelRouteId = travelRouteId)
        session.persist(this, currentPhase)
    }

    private fun refreshLiveUpdatesUi() {
        if (!::binding.isInitialized) return
        // The icon comes from the toolbar action view created in onCreateOptionsMenu; before the
        // menu exists this returns early, and onCreateOptionsMenu calls it again.
        val icon = iconLiveWifiToolbar ?: return
        val online = DriverNotificationManager.isLiveConnected()
        val tint = ContextCompat.getColor(
            this,
            if (online) R.color.network_online else R.color.network_offline
        )
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(tint))
        icon.contentDescription = getString(
            if (online) R.string.live_updates_online_content_desc
            else R.string.live_updates_offline_content_desc
        )

        // Badge shows the number of logged alerts and hides at zero.
        val alertCount = TripAlertLog.snapshot().size
        badgeLiveAlertsToolbar?.let { badge ->
            if (alertCount > 0) {
                badge.visibility = View.VISIBLE
                badge.text = alertCount.toString()
            } else {
                badge.visibility = View.GONE
            }
        }

        when {
            !online -> pulseLiveWifiIcon(continuous = true)
            alertCount > lastAlertCount -> pulseLiveWifiIcon()
            else -> {
                wifiPulseAnimator?.cancel()
                icon.alpha = 1f
            }
        }
        lastAlertCount = alertCount
    }

    private fun pulseLiveWifiIcon(continuous: Boolean = false) {
        // Any running pulse is cancelled before a new one starts, so pulses never overlap.
        wifiPulseAnimator?.cancel()
        val icon = iconLiveWifiToolbar ?: return
        // repeatCount counts repeats after the first run, so a short pulse fades 1 to 0.2 to 1
        // three times, each run lasting 300 ms.
        val repeat = if (continuous) ObjectAnimator.INFINITE else 2
        wifiPulseAnimator = ObjectAnimator.ofFloat(icon, View.ALPHA, 1f, WIFI_PULSE_MIN_ALPHA, 1f).apply {
            duration = WIFI_PULSE_DURATION_MS
            repeatCount = repeat
            start()
        }
    }

    private fun showTripAlertsSheet() {
        val sheetBinding = BottomSheetTripAlertsBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(sheetBinding.root)
        // The list is a snapshot taken when the sheet opens; alerts logged while it is open do not
        // appear until it is reopened.
        val alerts = TripAlertLog.snapshot()
        sheetBinding.textAlertsEmpty.visibility =
            if (alerts.isEmpty()) View.VISIBLE else View.GONE
        sheetBinding.recyclerAlerts.layoutManager = LinearLayoutManager(this)
        sheetBinding.recyclerAlerts.adapter = TripAlertAdapter(alerts)
        dialog.show()
    }

    /**
     * Needs both the binding and the adapter; updatePassengerSummary and setupTripActions both
     * call it.
     */
    private fun updatePassengersUi() {
        if (!::binding.isInitialized || !::passengerAdapter.isInitialized) return
        val total = passengerAdapter.count()
        val onBoard = passengerAdapter.onboardCount()
        binding.textPassengersCount.text =
            getString(R.string.passengers_count_label, onBoard, total)
        // With no passengers the empty message replaces the list.
        if (total == 0) {
            binding.textPassengersEmpty.visibility = View.VISIBLE
            binding.recyclerPassengers.visibility = View.GONE
        } else {
            binding.textPassengersEmpty.visibility = View.GONE
            binding.recyclerPassengers.visibility = View.VISIBLE
            binding.recyclerPassengers.requestLayout()
        }
    }
    /**
     * Refreshes the trip summary's onboard/total line and then the passenger card.
     */
    private fun updatePassengerSummary() {
        if (!::binding.isInitialized || !::passengerAdapter.isInitialized) return
        val onBoard = passengerAdapter.onboardCount()
        val total = passengerAdapter.count()
        binding.textTripPassengers.text = getString(R.string.trip_passengers_onboard, onBoard, total)
        updatePassengersUi()
    }

    private fun loadTripPhaseAndMeta() {
        lifecycleScope.launch {
            // A failed request yields null, and the locally stored phase is used instead.
            val detail = tripRepository.getTripDetail(tripId).getOrNull()
            if (detail != null) {
                applyTripDetail(detail)
            } else {
                // No detail from the server: fall back to the locally stored phase.
                currentPhase = TripPhaseController.readStored(this@DriverTripActivity, tripId)
                    ?: TripPhase.BoardingAtOrigin
            }

            // Order: fill any missing estimate, redraw the timeline and phase UI, push the
            // estimate while boarding, start live notifications, then load the trail when in
            // transit.
            ensureDefaultBoardingEstimate()
            refreshPhaseTimeline()
            applyPhaseUi()

            if (TripPhaseController.isBoardingUi(currentPhase)) {
                syncBoardingEstimateToServer()
            }

            DriverNotificationManager.start(this@DriverTripActivity)
            LocationTrackingService.refreshNotification(this@DriverTripActivity)

            if (TripPhaseController.isInTransitUi(currentPhase)) {
                ensureTripMetaAndTrailFromBackend(forceTrail = true)
                startGpsTrailUpdatesIfNeeded()
            }
        }
    }

    /**
     * Suspends because the caller runs in a coroutine. An ended trip is dismissed at once;
     * otherwise metadata, seat count, estimate, capture settings and GPS intervals are all applied
     * before the phase is resolved, so the later applyPhaseUi sees the new capture setting.
     */
    private suspend fun applyTripDetail(detail: JSONObject) {
        if (tripRepository.isTripEnded(detail)) {
            dismissEndedTripAndFinish()
            return
        }

        originLabel = detail.optString("originLabel", "")

        applyRouteMetaFromDetail(detail)
        persistBusSeatCountFromDetail(detail)
        applyBoardingEstimateFromDetail(detail.optJSONObject("boardingEstimate"))
        applyTripCaptureFromDetail(detail.optJSONObject("tripCapture"))
        AppSettings.mergeGpsUploadIntervalsFromJson(this, detail)

        currentPhase = tripRepository.resolvePhase(tripId, detail)

        // A detail that resolves to the completed phase is also dismissed, even when isTripEnded
        // did not report it.
        if (TripPhaseController.isCompleted(currentPhase)) {
            dismissEndedTripAndFinish()
            return
        }

        // The resolved phase is stored locally so later launches and onNewIntent can read it back.
        TripPhaseController.persist(this, tripId, currentPhase)
        LocationTrackingService.refreshNotification(this)
    }

    private fun dismissEndedTripAndFinish() {
        // Setting isEndingTrip keeps onPause from persisting the session of a trip that has just
        // been cleared.
        isEndingTrip = true
        currentPhase = TripPhase.Completed
        ActiveTripDismisser.clearLocalSession(this)
        if (!isFinishing) {
            finish()
        }
    }

    private fun applyRouteMetaFromDetail(detail: JSONObject) {
        val route = detail.optJSONObject("travelRoute")
        // Only blank values are filled. Example: origin "A" and destination "B" give "A — B";
        // without a travelRoute object the label becomes " — ".
        if (routeLabel.isBlank()) {
            routeLabel = "${route?.optString("origin").orEmpty()} — ${route?.optString("destination").orEmpty()}"
        }
        if (travelRouteId.isBlank()) {
            travelRouteId = route?.optString("id").orEmpty()
        }
    }

    private fun persistBusSeatCountFromDetail(detail: JSONObject) {
        // Written only when the schema gives a positive seat count and no count is stored yet;
        // setActiveTripMeta saves it with the current labels.
        val busSeatCount = detail.optJSONObject("seatSchema")?.optInt("seatCount", 0) ?: 0
        if (busSeatCount > 0 && AppSettings.getActiveTripBusSeatCount(this) <= 0) {
            AppSettings.setActiveTripMeta(this, tripId, routeLabel, travelRouteId, busSeatCount)
        }
    }

    private fun applyBoardingEstimateFromDetail(boardingEstimate: JSONObject?) {
        // A missing or blank departure time keeps the value already held.
        estimatedDepartAt = boardingEstimate?.optString("estimatedDepartAt", "")?.takeIf { it.isNotBlank() }
            ?: estimatedDepartAt
        // An explicit JSON null or a negative count leaves the expected count as it was.
        if (boardingEstimate != null && !boardingEstimate.isNull("expectedPassengerCount")) {
            val count = boardingEstimate.optInt("expectedPassengerCount")
            if (count >= 0) expectedPassengerCount = count
        }
    }

    private fun applyTripCaptureFromDetail(tripCapture: JSONObject?) {
        // Combines the trip's own capture block with the cached effective settings; the interval
        // is replaced only when the policy gives one.
        val resolved = TripCaptureDetailPolicy.resolve(
            tripCapture,
            AppSettings.getCachedEffectiveSettingsJson(this)
        )
        tripCaptureEnabled = resolved.enabled
        resolved.intervalMs?.let { captureIntervalMs = it }
    }

    private fun applyPhaseUi() {
        val boarding = TripPhaseController.isBoardingUi(currentPhase)
        // Every panel stays visible in both phases; the phase only changes which buttons are
        // enabled and whether the speed line shows.
        binding.panelBoarding.visibility = View.VISIBLE
        binding.panelInTransit.visibility = View.VISIBLE
        binding.cardPassengers.visibility = View.VISIBLE
        binding.buttonAddPassenger.visibility = View.VISIBLE
        binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        binding.buttonDepart.isEnabled = TripPhaseController.canDepart(currentPhase)
        ensureDefaultBoardingEstimate()
        refreshPhaseTimeline()

        binding.textTripSpeed.visibility = if (boarding) View.GONE else View.VISIBLE

        // Capture runs only for a trip that is not completed and has capture enabled; otherwise
        // the preview is hidden, the border reset and the service stopped.
        if (!TripPhaseController.isCompleted(currentPhase) && tripCaptureEnabled) {
            binding.cardCameraPreview.visibility = View.VISIBLE
            syncTripCaptureService()
            ensureTripCamera()
        } else {
            binding.cardCameraPreview.visibility = View.GONE
            binding.captureProgressBorder.progress = 0f
            TripCaptureService.stop(this)
        }

        // Redrawn again at the end so the timeline reflects the capture and button changes made
        // above.
        refreshPhaseTimeline()
    }

    private fun resolvedBusSeatCount(): Int =
        AppSettings.getActiveTripBusSeatCount(this)

    private fun ensureDefaultBoardingEstimate() {
        // Fills only missing values: a null or blank departure time, and a negative expected count
        // derived from the stored bus seat count.
        if (estimatedDepartAt.isNullOrBlank()) {
            estimatedDepartAt = BoardingEstimateDefaults.defaultDepartAt()
        }
        if (expectedPassengerCount < 0) {
            expectedPassengerCount = BoardingEstimateDefaults.defaultExpectedPassengers(resolvedBusSeatCount())
        }
    }

    /**
     * Stores the default when none is set, so the value sent to the server is the one later shown
     * in the timeline.
     */
    private fun requireEstimatedDepartAt(): String {
        if (estimatedDepartAt.isNullOrBlank()) {
            estimatedDepartAt = BoardingEstimateDefaults.defaultDepartAt()
        }
        return estimatedDepartAt!!
    }

    /**
     * Unlike the departure time, the default count is returned without being stored.
     */
    private fun requireExpectedPassengerCount(): Int {
        if (expectedPassengerCount >= 0) {
            return expectedPassengerCount
        }
        return BoardingEstimateDefaults.defaultExpectedPassengers(resolvedBusSeatCount())
    }

    /** Sends the boarding estimate, retrying with a short pause; only the last failure is shown. */
    private suspend fun syncBoardingEstimateToServer() {
        if (!TripPhaseController.isBoardingUi(currentPhase)) return
        val depart = requireEstimatedDepartAt()
        val pax = requireExpectedPassengerCount()
        val maxAttempts = SYNC_RETRY_COUNT
        // With SYNC_RETRY_COUNT at 3: failures on attempts 0 and 1 each wait 400 ms, and a failure
        // on attempt 2 shows a snackbar with the error. A success on any attempt applies the
        // server's values, redraws the timeline and returns.
        for (attempt in 0 until maxAttempts) {
            val result = tripRepository.updateBoardingEstimate(tripId, depart, pax)
            result.onSuccess { estimate ->
                estimate.estimatedDepartAt?.takeIf { it.isNotBlank() }?.let { estimatedDepartAt = it }
                estimate.expectedPassengerCount?.let { count ->
                    if (count >= 0) {
                        expectedPassengerCount = count
                    }
                }
                refreshPhaseTimeline()
                return
            }
            if (attempt < 2) {
                delay(SYNC_RETRY_DELAY_MS)
            } else {
                result.exceptionOrNull()?.let { e ->
                    Snackbar.make(
                        binding.root,
                        e.message ?: getString(R.string.load_failed),
                        Snackbar.LENGTH_LONG,
                    ).show()
                }
            }
        }
    }

    private fun departTrip() {
        // Disabled for the whole request so a second tap cannot send another depart; it is
        // re-enabled only on failure.
        binding.buttonDepart.isEnabled = false
        lifecycleScope.launch {
            // A failed estimate sync shows its own snackbar but does not stop the departure
            // request.
            syncBoardingEstimateToServer()
            val result = tripRepository.depart(tripId)
            result.onSuccess {
                // On success the phase becomes the post-depart phase, is stored, and the trail is
                // loaded from scratch before live GPS updates start.
                currentPhase = TripPhaseController.phaseAfterDepart()
                TripPhaseController.persist(this@DriverTripActivity, tripId, currentPhase)
                applyPhaseUi()
                LocationTrackingService.refreshNotification(this@DriverTripActivity)
                ensureTripMetaAndTrailFromBackend(forceTrail = true)
                startGpsTrailUpdatesIfNeeded()
                LocationTrackingService.refreshNotification(this@DriverTripActivity)
                Snackbar.make(binding.root, R.string.boarding_departed, Snackbar.LENGTH_SHORT).show()
            }.onFailure { e ->
                Snackbar.make(binding.root, e.message ?: "", Snackbar.LENGTH_LONG).show()
                binding.buttonDepart.isEnabled = true
            }
        }
    }

    /**
     * Writes the session with the latest labels, plus the phase, departure estimate and origin
     * label under the keys read back in resolveTripSession.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::session.isInitialized) {
            TripSession.writeToBundle(
                outState,
                session.copy(routeLabel = routeLabel, travelRouteId = travelRouteId),
            )
        }
        outState.putString(STATE_PHASE, currentPhase.apiValue)
        outState.putString(STATE_ESTIMATED_DEPART, estimatedDepartAt)
        outState.putString(STATE_ORIGIN_LABEL, originLabel)
    }

    override fun onResume() {
        super.onResume()
        // Nothing to resume when onCreate finished early.
        if (!::binding.isInitialized) return
        binding.map.onResume()
        LocationTrackingService.refreshNotification(this)
        // Reloads the trail only if none is drawn, then refreshes passengers, without blocking
        // onResume.
        lifecycleScope.launch {
            val wasEmpty = polyline.actualPoints.isEmpty()
            ensureTripMetaAndTrailFromBackend(forceTrail = wasEmpty)
            refreshPassengers()
        }
        refreshLiveUpdatesUi()
        updateCaptureStatusUi()
        // The GPS feedback callback and the three tickers started here are all stopped again in
        // onPause.
        GpsUploadFeedback.setTripStatusCallback(gpsUploadStatusCallback)
        startGpsStatusTicker()
        startTripElapsedTicker()
        startCaptureBorderTicker()
        // Reattaches the camera preview, which onStop may have detached.
        ensureTripCamera()
    }

    override fun onPause() {
        // A trip that is ending, or an activity that is finishing, is not persisted, so a cleared
        // session is not written back.
        if (!isEndingTrip && !isFinishing) {
            persistTripSession()
        }
        if (::binding.isInitialized) {
            binding.map.onPause()
        }
        LocationTrackingService.refreshNotification(this)
        GpsUploadFeedback.setTripStatusCallback(null)
        gpsStatusJob?.cancel()
        gpsStatusJob = null
        tripElapsedJob?.cancel()
        tripElapsedJob = null
        captureBorderJob?.cancel()
        captureBorderJob = null
        super.onPause()
    }

    override fun onStop() {
        TripCaptureStatus.removeListener(captureStatusListener)
        TripCaptureStatus.removeLocationListener(locationStatusListener)
        // When background capture is still allowed, only the preview is detached so capture keeps
        // running; otherwise the service is stopped.
        if (shouldRunBackgroundCapture()) {
            TripCaptureService.detachPreview()
        } else {
            TripCaptureService.stop(this)
        }
        super.onStop()
    }

    /**
     * True only for an activity that is not finishing, with capture enabled, a trip not completed,
     * and camera permission granted.
     */
    private fun shouldRunBackgroundCapture() =
        !isFinishing &&
            tripCaptureEnabled &&
            !TripPhaseController.isCompleted(currentPhase) &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA,
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Starts or stops the capture service so it matches shouldRunBackgroundCapture.
     */
    private fun syncTripCaptureService() {
        if (shouldRunBackgroundCapture()) {
            TripCaptureService.start(this, tripId, captureIntervalMs)
        } else {
            TripCaptureService.stop(this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_trip, menu)
        menu.findItem(R.id.action_end_trip)?.contentDescription = getString(R.string.cd_end_trip)
        // The live-updates item uses a custom action view; its icon and badge are kept in fields
        // for refreshLiveUpdatesUi, and tapping it opens the alerts sheet.
        val liveItem = menu.findItem(R.id.action_live_updates)
        val actionView = liveItem?.actionView
        if (actionView != null) {
            iconLiveWifiToolbar = actionView.findViewById(R.id.iconLiveWifiToolbar)
            badgeLiveAlertsToolbar = actionView.findViewById(R.id.badgeLiveAlertsToolbar)
            actionView.setOnClickListener { showTripAlertsSheet() }
            refreshLiveUpdatesUi()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_live_updates -> {
                showTripAlertsSheet()
                true
            }
            R.id.action_end_trip -> {
                // Ignored while an end request is already running.
                if (!isEndingTrip) confirmEndTrip()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun maybeRequestPermissions() {
        // Asks only for permissions not yet granted; notification permission is requested from API
        // 33 up; when nothing is missing no request is launched.
        val perms = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            perms += Manifest.permission.ACCESS_FINE_LOCATION
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            perms += Manifest.permission.CAMERA
        }
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            perms += Manifest.permission.POST_NOTIFICATIONS
        }
        if (perms.isNotEmpty()) {
            permissionLauncher.launch(perms.toTypedArray())
        }
    }

    private fun ensureTripCamera() {
        // shouldRunTripCamera also updates the status text when camera permission is missing.
        if (!shouldRunTripCamera()) return
        syncTripCaptureService()
        // The callback refreshes the capture status and pulses the toolbar icon.
        val attached = TripCaptureService.attachPreview(
            binding.cameraPreview,
            {
                updateCaptureStatusUi()
                pulseLiveWifiIcon()
            },
        )
        if (!attached) {
            binding.textCaptureStatus.text = getString(R.string.trip_capture_waiting)
            // Retry shortly until the preview can be attached.
            binding.cameraPreview.postDelayed({
                // Each retry re-checks the conditions, so retries stop once the activity is
                // finishing or capture is no longer wanted.
                if (!isFinishing && !isDestroyed && shouldRunTripCamera()) {
                    ensureTripCamera()
                }
            }, CAPTURE_PREVIEW_ATTACH_RETRY_MS)
        }
    }

    /**
     * Needs camera permission, a trip not completed, capture enabled, an activity at least
     * STARTED, and a visible preview card.
     */
    private fun shouldRunTripCamera(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            binding.textCaptureStatus.text = getString(R.string.trip_capture_permission)
            return false
        }
        return !TripPhaseController.isCompleted(currentPhase) &&
            tripCaptureEnabled &&
            lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            binding.cardCameraPreview.visibility == View.VISIBLE
    }

    private fun updateCaptureStatusUi() {
        if (!::binding.isInitialized) return
        // Status is off when capture is disabled, the snap count while recording, and waiting
        // otherwise.
        binding.textCaptureStatus.text = when {
            !tripCaptureEnabled -> getString(R.string.trip_capture_off)
            TripCaptureStatus.isRecording ->
                getString(R.string.trip_capture_snap_count, TripCaptureStatus.captureCount)
            else -> getString(R.string.trip_capture_waiting)
        }
        val count = TripCaptureStatus.captureCount
        // Pulses once per increase and remembers the new count.
        if (count > lastCaptureCount) {
            pulseLiveWifiIcon()
            lastCaptureCount = count
        }
    }

    // Loads the trip detail only when route metadata or the GPS trail is still missing.
    private suspend fun ensureTripMetaAndTrailFromBackend(forceTrail: Boolean = false) {
        // Settings are read up front because the request below needs the base URL and token.
        val s = AppSettings.read(this)
        val needMeta = travelRouteId.isBlank() || routeLabel.isBlank()
        val needTrail = forceTrail || polyline.actualPoints.isEmpty()
        // With both present no request is made; only the add-passenger button state is refreshed.
        if (!needMeta && !needTrail) {
            withContext(Dispatchers.Main) {
                binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
            }
            return
        }
        // Non-driver accounts skip the request.
        if (!AppSettings.isDriver(this@DriverTripActivity)) return
        // A failed request returns quietly and leaves the metadata and trail unchanged.
        val tripJson = api.getDriverTripDetail(s.apiBaseUrl, s.bearerToken, tripId).getOrNull() ?: return
        if (needMeta) {
            if (travelRouteId.isBlank()) {
                travelRouteId = tripJson.optJSONObject("travelRoute")?.optString("id").orEmpty()
            }
            if (routeLabel.isBlank()) {
                val tr = tripJson.optJSONObject("travelRoute")
                routeLabel = "${tr?.optString("origin").orEmpty()} — ${tr?.optString("destination").orEmpty()}"
            }
            // Stored metadata is updated only when this trip is the active one, and the stored
            // seat count is kept.
            if (AppSettings.read(this@DriverTripActivity).tripId == tripId) {
                AppSettings.setActiveTripMeta(this@DriverTripActivity, tripId, routeLabel, travelRouteId, AppSettings.getActiveTripBusSeatCount(this@DriverTripActivity))
            }
        }
        withContext(Dispatchers.Main) {
            binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        }
        if (needTrail) {
            // Points are parsed before switching to the main thread, where the trail is drawn.
            val points = gpsTrail.parsePositionsFromTripDetail(tripJson)
            withContext(Dispatchers.Main) {
                applyTripTrail(points)
            }
        }
    }

    /**
     * Refreshes the passenger counts and the trail summary; does nothing before the binding
     * exists.
     */
    internal fun updateTripSummaryPassengersOnly() {
        if (!::binding.isInitialized) return
        updatePassengerSummary()
        gpsTrail.refreshTrailSummary()
    }

    /**
     * Flow: find this route among all travel routes, parse its stops and boarding choices, load
     * the seat map and free slots, then build the dialog. Any failure along the way shows a
     * snackbar and stops.
     */
    private fun showAddPassengerDialog() {
        val s = AppSettings.read(this)
        if (travelRouteId.isBlank()) {
            Snackbar.make(binding.root, R.string.load_failed, Snackbar.LENGTH_LONG).show()
            return
        }
        lifecycleScope.launch {
            val travelRoutesResult = api.getTravelRoutesJson(s.apiBaseUrl, s.bearerToken)
            val err = travelRoutesResult.exceptionOrNull()
            if (err != null) {
                Snackbar.make(binding.root, err.message.orEmpty(), Snackbar.LENGTH_LONG).show()
                return@launch
            }
            val routes = travelRoutesResult.getOrThrow()
            var routeObj: JSONObject? = null
            // Linear scan for the route whose id matches; entries that are not JSON objects are
            // skipped.
            for (i in 0 until routes.length()) {
                val o = routes.optJSONObject(i) ?: continue
                if (o.optString("id", "") == travelRouteId) {
                    routeObj = o
                    break
                }
            }
            if (routeObj == null) {
                Snackbar.make(binding.root, R.string.load_failed, Snackbar.LENGTH_LONG).show()
                return@launch
            }
            val stops = RouteStopUtils.parseStops(routeObj)
            val boardOpts = RouteStopUtils.boardingChoices(stops)
            // A route without boarding choices cannot take a passenger.
            if (boardOpts.isEmpty()) {
                Snackbar.make(binding.root, R.string.load_failed, Snackbar.LENGTH_LONG).show()
                return@launch
            }
            val seatsResult =
                api.getDriverTripSeats(s.apiBaseUrl, s.bearerToken, tripId)
            val seatsErr = seatsResult.exceptionOrNull()
            if (seatsErr != null) {
                Snackbar.make(binding.root, R.string.seat_map_unavailable, Snackbar.LENGTH_LONG).show()
                return@launch
            }
            val seats = seatsResult.getOrThrow()
            val freeSlots = parseFreeSeatSlots(seats)
            // With no free slot the dialog is not shown at all.
            if (freeSlots.isEmpty()) {
                Snackbar.make(binding.root, R.string.no_free_seats, Snackbar.LENGTH_LONG).show()
                return@launch
            }
            // Mutable holders shared by the spinner listeners and the save handler.
            val boardingId = Ref.ObjectRef<String>().apply { element = boardOpts.first().id }
            // The initial alighting stop is the last choice reachable from the first boarding
            // stop.
            val alightingId =
                Ref.ObjectRef<String>().apply { element = alightList(stops, boardingId).last().id }

            val container =
                LinearLayout(this@DriverTripActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(48, 24, 48, 8)
                }
            val spinBoard = Spinner(this@DriverTripActivity)
            spinBoard.adapter =
                ArrayAdapter(
                    this@DriverTripActivity,
                    android.R.layout.simple_spinner_dropdown_item,
                    boardOpts.map { it.name },
                )
            val spinAlight = Spinner(this@DriverTripActivity)
            val farePreview =
                TextView(this@DriverTripActivity).apply {
                    setPadding(0, 16, 0, 4)
                    textSize = FARE_PREVIEW_TEXT_SIZE_SP
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                }
            // The boarding listener updates the shared holders, the alighting spinner and the fare
            // preview; the alighting listener updates the alighting holder and the fare.
            spinBoard.onItemSelectedListener =
                AddPassengerBoardingListener(boardingId, boardOpts, alightingId, stops, spinAlight, this@DriverTripActivity, farePreview)
            spinAlight.onItemSelectedListener =
                AddPassengerAlightingListener(alightingId, stops, boardingId, this@DriverTripActivity, farePreview)
            // Fills the alighting spinner and fare preview for the initial boarding stop.
            refreshAlightSpinner(alightingId, spinAlight, stops, boardingId, farePreview)

            // The grid gets every parsed cell plus the set of free slot numbers.
            val cells = SeatMapCell.parseAll(seats)
            val seatMap =
                SeatMapGridTable(this@DriverTripActivity, cells, freeSlots.toSet()).apply {
                    // 240 dp minimum height, converted to pixels with the screen density.
                    minimumHeight = (240 * resources.displayMetrics.density).toInt()
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply { topMargin = (4 * resources.displayMetrics.density).toInt() }
                }

            container.addView(labelView(getString(R.string.boarding_stop)))
            container.addView(spinBoard)
            container.addView(labelView(getString(R.string.alighting_stop)))
            container.addView(spinAlight)
            container.addView(farePreview)

            val seatMapWrapper =
                FrameLayout(this@DriverTripActivity).apply {
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply { topMargin = (SEAT_MAP_TOP_MARGIN_DP * resources.displayMetrics.density).toInt() }
                }
            seatMapWrapper.addView(
                seatMap,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL,
                ),
            )
            container.addView(seatMapWrapper)

            val scroll =
                ScrollView(this@DriverTripActivity).apply {
                    isFillViewport = false
                    addView(container)
                }
            // The positive button is given a null listener and rewired in the show listener, so
            // tapping save without a seat keeps the dialog open instead of dismissing it.
            val dlg =
                DriverDialogHelper.alertBuilder(this@DriverTripActivity)
                    .setTitle(R.string.add_passenger)
                    .setView(scroll)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.save, null)
                    .create()
            dlg.setOnShowListener {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // The alighting stop is read from the spinner position, clamped to the current
                    // list; an empty list falls back to the holder's value.
                    val al = alightList(stops, boardingId)
                    val alIdx =
                        spinAlight.selectedItemPosition.coerceIn(0, al.lastIndex.coerceAtLeast(0))
                    val chosenAlight = if (al.isNotEmpty()) al[alIdx].id else alightingId.element
                    val seat = seatMap.selectedSlot
                    if (seat == null) {
                        Snackbar.make(binding.root, R.string.select_seat_required, Snackbar.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    lifecycleScope.launch {
                        // The dialog is passed along so the save step can close it.
                        savePassenger(
                            s,
                            boardingId,
                            chosenAlight,
                            seat,
                            dlg,
                        )
                    }
                }
            }
            dlg.show()
        }
    }

    /**
     * Alighting choices for the boarding stop currently held in boardingId.
     */
    internal fun alightList(
        stops: List<RouteStop>,
        boardingId: Ref.ObjectRef<String>,
    ): List<RouteStop> = RouteStopUtils.alightingForBoarding(stops, boardingId.element)

    private fun boardingStop(
        stops: List<RouteStop>,
        boardingId: Ref.ObjectRef<String>,
    ): RouteStop? = stops.firstOrNull { it.id == boardingId.element }

    private fun alightingStop(
        stops: List<RouteStop>,
        alightingId: Ref.ObjectRef<String>,
    ): RouteStop? = stops.firstOrNull { it.id == alightingId.element }

    /**
     * A fare of 0 or less shows the unknown-fare label instead of an amount.
     */
    internal fun refreshFarePreview(
        farePreview: TextView,
        stops: List<RouteStop>,
        boardingId: Ref.ObjectRef<String>,
        alightingId: Ref.ObjectRef<String>,
    ) {
        val cents =
            RouteStopUtils.fareCentsForSegment(
                boardingStop(stops, boardingId),
                alightingStop(stops, alightingId),
            )
        val fareLabel =
            if (cents > 0) {
                TripPassengerRow.formatFareCents(cents)
            } else {
                getString(R.string.passenger_fare_unknown)
            }
        farePreview.text = getString(R.string.add_passenger_fare_preview, fareLabel)
    }

    internal fun refreshAlightSpinner(
        alightingId: Ref.ObjectRef<String>,
        spinAlight: Spinner,
        stops: List<RouteStop>,
        boardingId: Ref.ObjectRef<String>,
        farePreview: TextView,
    ) {
        val al = alightList(stops, boardingId)
        // An empty alighting list leaves the spinner and preview unchanged.
        if (al.isEmpty()) return
        // Keeps the selected alighting stop when it is still reachable; otherwise moves to the
        // last one. Example: boarding later than the chosen stop drops it, so the last stop is
        // selected.
        if (al.none { it.id == alightingId.element }) {
            alightingId.element = al.last().id
        }
        val board = boardingStop(stops, boardingId)
        // Each label includes the fare from the chosen boarding stop.
        spinAlight.adapter =
            ArrayAdapter(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                al.map { RouteStopUtils.stopLabelWithFare(it, board) },
            )
        spinAlight.setSelection(
            al.indexOfFirst { it.id == alightingId.element }.coerceAtLeast(0),
        )
        refreshFarePreview(farePreview, stops, boardingId, alightingId)
    }

    private fun labelView(text: String) =
        TextView(this).apply {
            this.text = text
            setPadding(0, 16, 0, 4)
        }

    /**
     * Keeps only unoccupied seat cells with a positive slot number; passengerAssignable counts as
     * true when missing. The result is sorted ascending, e.g. slots 7, 2, 0 and a missing slot
     * give [2, 7].
     */
    private fun parseFreeSeatSlots(seats: JSONArray): List<Int> {
        val out = mutableListOf<Int>()
        for (i in 0 until seats.length()) {
            val seat = seats.optJSONObject(i) ?: continue
            if (seat.optString("kind") != "seat") continue
            if (seat.optBoolean("occupied", false)) continue
            if (!seat.optBoolean("passengerAssignable", true)) continue
            val slot = seat.optInt("slotNumber", -1)
            if (slot > 0) out.add(slot)
        }
        return out.sorted()
    }

    /**
     * Skipped before the adapter exists. A failed request is ignored and the current list stays;
     * entries that are not objects or that fromJson rejects are dropped.
     */
    fun refreshPassengers() {
        if (!::passengerAdapter.isInitialized) return
        val settings = AppSettings.read(this)
        lifecycleScope.launch {
            val result = api.getPassengers(settings.apiBaseUrl, settings.bearerToken, tripId)
            result.onSuccess { arr ->
                val list = (0 until arr.length()).mapNotNull { i ->
                    val o = arr.optJSONObject(i) ?: return@mapNotNull null
                    TripPassengerRow.fromJson(o)
                }
                withContext(Dispatchers.Main) {
                    applyPassengerRows(list)
                }
            }
        }
    }

    private fun showPassengerDetails(passenger: TripPassengerRow) {
        // Rows without an id cannot be acted on, so no dialog opens.
        if (passenger.id.isBlank()) return
        val builder = DriverDialogHelper.alertBuilder(this)
            .setTitle(R.string.passenger_details_title)
            .setMessage(PassengerDetailsHelper.formatMessage(this, passenger))
            .setNegativeButton(R.string.passenger_details_close, null)
        // Actions are offered only for passengers currently onboard.
        if (passenger.isOnboard) {
            builder.setPositiveButton(R.string.passenger_action_alight) { _, _ ->
                confirmAlightPassenger(passenger)
            }
            builder.setNeutralButton(R.string.passenger_action_remove) { _, _ ->
                confirmAlightPassenger(passenger)
            }
        }
        builder.show()
    }

    private fun confirmAlightPassenger(passenger: TripPassengerRow) {
        // Ignored while another offboard is running, or for a passenger not onboard or without an
        // id.
        if (isOffboarding || !passenger.isOnboard || passenger.id.isBlank()) return

        val alightingStop = passenger.alightingStopLabel
            .ifBlank { getString(R.string.alighting_stop_unknown) }
        val name = passenger.displayName.ifBlank { passenger.title }
        // With no seat number the seat part is empty, and trim removes the leftover whitespace
        // from the message.
        val seatPart = if (passenger.seatSlotNumber > 0) {
            getString(R.string.confirm_alighting_seat, passenger.seatSlotNumber)
        } else {
            ""
        }
        val message = getString(R.string.confirm_alighting_body, name, alightingStop, seatPart).trim()

        DriverDialogHelper.alertBuilder(this)
            .setTitle(R.string.confirm_alighting_title)
            .setMessage(message)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                performOffboard(passenger)
            }
            .show()
    }

    private fun performOffboard(passenger: TripPassengerRow) {
        // Only one offboard request at a time; the flag is cleared once the server answers, before
        // the outcome is shown.
        if (isOffboarding) return
        isOffboarding = true
        val settings = AppSettings.read(this)
        lifecycleScope.launch {
            // The location may be null; the request is sent with null coordinates in that case.
            val location = fetchOffboardLocationOrNull()
            val result = api.offboardPassenger(
                settings.apiBaseUrl,
                settings.bearerToken,
                passenger.id,
                tripId,
                location?.first,
                location?.second,
                passenger.alightingStopId.ifBlank { null },
            )
            isOffboarding = false
            result.onSuccess { _ ->
                refreshPassengers()
                Snackbar.make(binding.root, R.string.passenger_alighted, Snackbar.LENGTH_SHORT).show()
            }.onFailure { e ->
                Snackbar.make(
                    binding.root,
                    PassengerAlightingErrors.messageFor(this@DriverTripActivity, e),
                    Snackbar.LENGTH_LONG,
                ).show()
            }
        }
    }

    // Prefers a fresh high-accuracy fix; falls back to the last captured coordinates.
    private suspend fun fetchOffboardLocationOrNull(): Pair<Double, Double>? {
        val hasFine = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        // A fresh fix is requested only with fine location permission. Tasks.await blocks, so it
        // runs on the IO dispatcher, and any failure yields null.
        val fresh = if (hasFine) {
            withContext(Dispatchers.IO) {
                try {
                    Tasks.await(
                        fused.getCurrentLocation(
                            Priority.PRIORITY_HIGH_ACCURACY,
                            CancellationTokenSource().token,
                        ),
                    )
                } catch (_: Exception) {
                    null
                }
            }
        } else {
            null
        }
        // Without a fresh fix both coordinates fall back to the last captured ones; a pair is
        // returned only when both are known.
        val latitude = fresh?.latitude ?: TripCaptureStatus.lastLatitude
        val longitude = fresh?.longitude ?: TripCaptureStatus.lastLongitude
        return if (latitude != null && longitude != null) latitude to longitude else null
    }

    private fun confirmEndTrip() {
        // Ignored while an end is already in progress or being prepared.
        if (isEndingTrip || isPreparingEndTrip) return
        isPreparingEndTrip = true
        lifecycleScope.launch {
            try {
                // Queue the trip's capture uploads before counting the captures that are still owed.
                TripSyncCoordinator(this@DriverTripActivity).enqueueCaptureUpload(tripId)
                // Counting runs on the IO dispatcher, off the main thread.
                val counts = withContext(Dispatchers.IO) {
                    countEndTripStatuses()
                }
                // The activity may have closed during the suspension, so no dialog is shown then.
                if (isFinishing || isDestroyed) return@launch
                if (counts.shouldWarn()) {
                    showPendingCapturesEndDialog(counts)
                } else {
                    showFinishTripDialog()
                }
            } finally {
                // Cleared in finally, so a failure or cancellation does not leave the end action
                // locked.
                isPreparingEndTrip = false
            }
        }
    }

    private fun showFinishTripDialog() {
        DriverDialogHelper.alertBuilder(this)
            .setTitle(R.string.finish_trip_title)
            .setMessage(R.string.finish_trip_body)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ -> endTrip() }
            .show()
    }

    // Warns that the trip still has captures that are not uploaded yet before letting the driver end it.
    private fun showPendingCapturesEndDialog(counts: EndTripPendingCaptureGate.Counts) {
        // The counts fill the message in the order total, pending, failed, syncing; the positive
        // button ends the trip anyway.
        DriverDialogHelper.alertBuilder(this)
            .setTitle(R.string.end_trip_pending_captures_title)
            .setMessage(
                getString(
                    R.string.end_trip_pending_captures_body,
                    counts.total,
                    counts.pending,
                    counts.failed,
                    counts.syncing,
                ),
            )
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.end_trip_anyway) { _, _ -> endTrip() }
            .show()
    }

    /**
     * Fades the overlay in over 220 ms and disables trip actions; invalidateOptionsMenu makes
     * onPrepareOptionsMenu disable the end item while isEndingTrip is set.
     */
    private fun showEndingOverlay() {
        binding.overlayEnding.alpha = 0f
        binding.overlayEnding.visibility = View.VISIBLE
        binding.overlayEnding.animate().alpha(1f).setDuration(ENDING_OVERLAY_FADE_MS).start()
        setTripActionsEnabled(false)
        invalidateOptionsMenu()
    }

    private fun hideEndingOverlay() {
        // Does nothing unless the overlay is showing; once faded out it is hidden and its alpha is
        // reset to 1 for the next show.
        if (binding.overlayEnding.visibility != View.VISIBLE) return
        binding.overlayEnding.animate()
            .alpha(0f)
            .setDuration(ENDING_OVERLAY_FADE_MS)
            .withEndAction {
                binding.overlayEnding.visibility = View.GONE
                binding.overlayEnding.alpha = 1f
            }
            .start()
        setTripActionsEnabled(true)
        invalidateOptionsMenu()
    }

    private fun setTripActionsEnabled(enabled: Boolean) {
        // Even when enabled, depart still depends on the phase and add-passenger on the route id.
        binding.buttonDepart.isEnabled = enabled && TripPhaseController.canDepart(currentPhase)
        binding.buttonAddPassenger.isEnabled = enabled && travelRouteId.isNotBlank()
        binding.toolbar.menu?.findItem(R.id.action_end_trip)?.isEnabled = enabled
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Re-evaluated after each invalidateOptionsMenu call.
        menu.findItem(R.id.action_end_trip)?.isEnabled = !isEndingTrip
        return super.onPrepareOptionsMenu(menu)
    }

    private fun endTrip() {
        // isEndingTrip is set before the request so repeated taps and onPause persistence are
        // blocked.
        if (isEndingTrip) return
        isEndingTrip = true
        showEndingOverlay()
        lifecycleScope.launch {
            tripRepository.endTrip(tripId)
                .onSuccess {
                    // On success capture stops, the local session is cleared, and MainActivity is
                    // brought to the top with the trip-ended flag before this activity finishes.
                    TripCaptureService.stop(this@DriverTripActivity)
                    ActiveTripDismisser.clearLocalSession(this@DriverTripActivity, true)
                    startActivity(
                        Intent(this@DriverTripActivity, MainActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("extra_trip_ended_success", true),
                    )
                    finish()
                }
                .onFailure {
                    // On failure the screen is unlocked again, and the snackbar action lets the
                    // driver clear the trip locally without the server.
                    isEndingTrip = false
                    hideEndingOverlay()
                    Snackbar.make(binding.root, it.message ?: getString(R.string.load_failed), Snackbar.LENGTH_LONG)
                        .setAction(R.string.home_close_active_trip_local) {
                            TripCaptureService.stop(this@DriverTripActivity)
                            ActiveTripDismisser.clearLocalSession(this@DriverTripActivity, true)
                            finish()
                        }
                        .show()
                }
        }
    }

  /**
   * Bundle keys, and timings in milliseconds unless named otherwise.
   */
  companion object {
    private const val TAG = "DriverTripActivity"

    private const val STATE_PHASE = "state_phase"
    private const val STATE_ESTIMATED_DEPART = "state_estimated_depart"
    private const val STATE_ORIGIN_LABEL = "state_origin_label"
    /**
     * Map loader timing: the first check after 400 ms, a 250 ms settle delay after each tile or
     * map event, 200 ms polling while tiles are queued, and a 12 s cap.
     */
    private const val MAP_TILE_POLL_MS = 200L
    private const val MAP_TILE_FIRST_CHECK_MS = 400L
    private const val MAP_TILE_SETTLE_MS = 250L
    private const val MAP_LOADER_TIMEOUT_MS = 12_000L
    private const val FARE_PREVIEW_TEXT_SIZE_SP = 16f
    private const val SEAT_MAP_TOP_MARGIN_DP = 12f
    private const val DEFAULT_MAP_ZOOM = 8.0
    private const val DEFAULT_MAP_LAT = 12.5
    private const val DEFAULT_MAP_LNG = 122.0
    private const val GPS_SENT_VISIBLE_MS = 3_000L
    private const val ELAPSED_TICK_MS = 1_000L
    private const val GPS_STATUS_TICK_MS = 500L
    private const val CAPTURE_BORDER_TICK_MS = 150L
    private const val CAPTURE_PREVIEW_ATTACH_RETRY_MS = 250L
    private const val WIFI_PULSE_MIN_ALPHA = 0.2f
    private const val WIFI_PULSE_DURATION_MS = 300L
    /**
     * Number of attempts, and the pause between them, used by syncBoardingEstimateToServer.
     */
    private const val SYNC_RETRY_COUNT = 3
    private const val SYNC_RETRY_DELAY_MS = 400L
    private const val ENDING_OVERLAY_FADE_MS = 220L
  }
}
