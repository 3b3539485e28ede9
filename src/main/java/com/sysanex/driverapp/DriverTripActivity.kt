package com.sysanex.driverapp

import android.Manifest
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.location.FusedLocationProviderClient
import com.sysanex.driverapp.audio.PassengerAddedSoundPlayer
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.trip.TripGpsTrailHelper
import com.sysanex.driverapp.trip.TripPassengerAdapter
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripSession
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.DriverBrandToolbar
import com.sysanex.network.SysanexApi
import io.sentry.android.core.SentryLogcatAdapter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.overlay.Polyline

class DriverTripActivity : DriverActivity() {
  internal lateinit var binding: ActivityTripBinding

  internal val api = SysanexApi.shared
  internal lateinit var tripId: String
  private lateinit var session: TripSession
  internal var routeLabel: String = ""
  internal var travelRouteId: String = ""
  private var originLabel: String = ""
  private var estimatedDepartAt: String? = null
  private var currentPhase: TripPhase = TripPhase.BoardingAtOrigin
  private var expectedPassengerCount = -1
  private var captureIntervalMs = 30_000L
  private var tripCaptureEnabled = false
  internal lateinit var gpsTrail: TripGpsTrailHelper
  internal lateinit var passengerAdapter: TripPassengerAdapter
  internal val passengerAddedSound by lazy { PassengerAddedSoundPlayer.create(this) }

  private var fused: FusedLocationProviderClient? = null
  private val tripRepository = TripRepository(this)
  private var isEndingTrip = false
  private var isOffboarding = false
  private var isPreparingEndTrip = false
  private var tripElapsedJob: Job? = null
  private var gpsStatusJob: Job? = null
  private var gpsSamplingJob: Job? = null
  private var captureBorderJob: Job? = null
  private var gpsSentUntilMs = 0L
  private var lastAlertCount = 0
  private var lastCaptureCount = 0
  private var badgeLiveAlertsToolbar: TextView? = null
  private var iconLiveWifiToolbar: ImageView? = null
  private var wifiPulseAnimator: ObjectAnimator? = null

  internal val polyline =
    Polyline().apply {
      // An alpha of 160 out of 255 makes the trail about 63% opaque.
      outlinePaint.color = Color.argb(160, 6, 182, 212)
      outlinePaint.strokeWidth = 5f
    }

  private val alertLogListener: () -> Unit = {
    refreshLiveUpdatesUi()
  }
  private val tripRefreshListener: () -> Unit = {
    refreshPassengers()
  }
  private val gpsUploadStatusCallback: () -> Unit = {
    showGpsSentChip()
  }
  private val captureStatusListener: () -> Unit = {
    runOnUiThread {
      // The listener may fire while the activity is finishing or destroyed, or before binding is
      // set. UI updates are skipped in those cases.
      if (!isFinishing && !isDestroyed && ::binding.isInitialized) {
        updateCaptureStatusUi()
      }
    }
  }
  private val locationStatusListener: () -> Unit = {
    runOnUiThread {
      applyLocationUpdateToTrailIfNeeded()
    }
  }

  private val mapLoaderHandler = Handler(Looper.getMainLooper())
  private val mapTilesReady = AtomicBoolean(false)
  private val mapLoaderHidden = AtomicBoolean(false)

  private val mapListener =
    object : MapListener {
      override fun onScroll(event: ScrollEvent?): Boolean {
        scheduleMapTileSettleCheck()
        // Returning false leaves the event unconsumed for other listeners.
        return false
      }

      override fun onZoom(event: ZoomEvent?): Boolean {
        scheduleMapTileSettleCheck()
        return false
      }
    }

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
    // Once the tiles are ready or the loader is hidden, the poll stops and schedules nothing more.
    // Late scroll, zoom or tile messages then do nothing.
    if (mapTilesReady.get() || mapLoaderHidden.get()) return@Runnable
    // If reading the queue size throws, for example before binding is set, the default of 1 treats
    // tiles as still loading, so polling continues instead of hiding the loader too early.
    val queueSize = runCatching { binding.map.tileProvider.queueSize }.getOrDefault(1L)
    if (queueSize <= 0L) {
      hideMapLoader()
    } else {
      scheduleMapTileSettleCheck(MAP_TILE_POLL_MS)
    }
  }

  /**
   * This is a fallback after MAP_LOADER_TIMEOUT_MS (12 s) in case the tile queue never drains.
   */
  private val mapLoaderTimeout = Runnable {
    SentryLogcatAdapter.w(TAG, "trip_map_loader_timeout")
    hideMapLoader()
  }

  /**
   * registerForActivityResult must be called before the activity is started, so it is registered
   * here as a property.
   */
  private val permissionLauncher: ActivityResultLauncher<Array<String>> =
    registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
      if (::gpsTrail.isInitialized) {
        gpsTrail.updateTripSummaryGpsOnly()
      }
      // The capture service and camera are set up only when the camera permission was granted.
      if (results[Manifest.permission.CAMERA] == true) {
        syncTripCaptureService()
        ensureTripCamera()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a resolvable session the activity closes before inflating, so binding stays
    // uninitialized. This is why listeners check ::binding.isInitialized.
    if (!resolveTripSession(savedInstanceState)) {
      finish()
      return
    }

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
    // On recreation the phase restored from the saved state is kept. Only a fresh start reads the
    // phase stored by the session.
    if (savedInstanceState == null) {
      currentPhase = session.readPhase(this)
    }
    applyPhaseUi()
    ensureDefaultBoardingEstimate()
    refreshPassengers()
    loadTripPhaseAndMeta()

    // Back keeps the trip running and sends the app to the background.
    onBackPressedDispatcher.addCallback(this) {
      // The session is saved before going to the background, so it outlives the process if the
      // process is killed.
      persistTripSession()
      // The argument true moves the task back even when this activity is not the task root.
      moveTaskToBack(true)
    }
  }

  private fun resolveTripSession(savedInstanceState: Bundle?): Boolean {
    val resolved = TripSession.resolve(this, intent, savedInstanceState) ?: return false
    session = resolved
    tripId = session.tripId
    routeLabel = session.routeLabel
    travelRouteId = session.travelRouteId
    savedInstanceState?.getString(STATE_PHASE)?.let { currentPhase = TripPhase.fromApi(it) }
    // A blank saved estimate is restored as null rather than an empty string.
    savedInstanceState?.getString(STATE_ESTIMATED_DEPART)?.let { estimatedDepartAt = it.ifBlank { null } }
    savedInstanceState?.getString(STATE_ORIGIN_LABEL)?.let { originLabel = it }
    return true
  }

  private fun setupTripChrome() {
    val titleText =
      if (routeLabel.isBlank()) {
        getString(R.string.app_name)
      } else {
        routeLabel
      }
    DriverBrandToolbar.applyAsActionBar(this, binding.toolbar, titleText, showBackButton = false)
  }

  companion object {
    private const val TAG = "DriverTripActivity"

    private const val STATE_PHASE = "state_phase"
    private const val STATE_ESTIMATED_DEPART = "state_estimated_depart"
    private const val STATE_ORIGIN_LABEL = "state_origin_label"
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
    private const val SYNC_RETRY_COUNT = 3
    private const val SYNC_RETRY_DELAY_MS = 400L
    private const val ENDING_OVERLAY_FADE_MS = 220L
  }
}
