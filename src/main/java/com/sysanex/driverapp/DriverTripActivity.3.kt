package com.sysanex.driverapp

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.realtime.TripMercureRefreshBus
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.trip.TripGpsTrailHelper
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.trip.TripSession
import com.sysanex.driverapp.ui.common.DriverActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.views.overlay.Polyline

class DriverTripActivity : DriverActivity() {

    internal lateinit var binding: ActivityTripBinding

    private lateinit var session: TripSession
    internal lateinit var tripId: String
    internal var routeLabel: String = ""
    internal var travelRouteId: String = ""

    private var currentPhase: TripPhase = TripPhase.BOARDING

    internal lateinit var gpsTrail: TripGpsTrailHelper
    internal val polyline = Polyline()

    private var captureBorderJob: Job? = null
    private var gpsSamplingJob: Job? = null
    private var gpsStatusJob: Job? = null
    private var tripElapsedJob: Job? = null

    private var iconLiveWifiToolbar: ImageView? = null
    private var badgeLiveAlertsToolbar: TextView? = null
    private var lastAlertCount = 0
    private var wifiPulseAnimator: ObjectAnimator? = null

    private val alertLogListener: () -> Unit = { refreshLiveUpdatesUi() }
    private val tripRefreshListener: () -> Unit = { refreshPassengers() }
    private val captureStatusListener: () -> Unit = { updateCaptureStatusUi() }
    private val locationStatusListener: () -> Unit = { applyLocationUpdateToTrailIfNeeded() }

    private val mapLoaderHandler = Handler(Looper.getMainLooper())

    private val mapListener = object : MapListener {
        override fun onScroll(event: ScrollEvent?): Boolean = false

        override fun onZoom(event: ZoomEvent?): Boolean = false
    }

    private val mapTileCompleteHandler = object : Handler(Looper.getMainLooper()) {
        // Each tile completion removes the pending settle check and posts it again, so a burst of
        // completions queues only one check.
        override fun handleMessage(msg: Message) {
            mapLoaderHandler.removeCallbacks(mapTileSettleCheck)
            mapLoaderHandler.post(mapTileSettleCheck)
        }
    }

    /**
     * The settle check and the timeout each cancel the other, so only the first to run takes
     * effect.
     */
    private val mapTileSettleCheck = Runnable { mapLoaderHandler.removeCallbacks(mapLoaderTimeout) }

    private val mapLoaderTimeout = Runnable { mapLoaderHandler.removeCallbacks(mapTileSettleCheck) }

    /**
     * The new intent is stored first so later reads of the intent see its extras, even when this
     * returns early because the session or binding is not set up yet.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!::session.isInitialized) return
        // Merges into the existing session rather than replacing it.
        session = TripSession.mergeFromIntent(intent, session)
        tripId = session.tripId
        routeLabel = session.routeLabel
        travelRouteId = session.travelRouteId
        if (!::binding.isInitialized) return

        // A stored phase for this trip wins; without one, the phase already on screen is kept.
        currentPhase = TripPhaseController.readStored(this, tripId) ?: currentPhase
        applyPhaseUi()
        ensureDefaultBoardingEstimate()
        supportActionBar?.title = routeLabel.ifBlank { getString(R.string.app_name) }
        binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        refreshPassengers()
        refreshLiveUpdatesUi()
        updateCaptureStatusUi()
        LocationTrackingService.refreshNotification(this)
        if (TripPhaseController.isInTransitUi(currentPhase)) {
            lifecycleScope.launch {
                // The backend trail is only forced when nothing has been drawn yet, so a trail
                // already on the map is not reloaded.
                ensureTripMetaAndTrailFromBackend(forceTrail = polyline.actualPoints.isEmpty())
                startGpsTrailUpdatesIfNeeded()
            }
        }
    }

    private fun startGpsTrailUpdatesIfNeeded() {
        if (!TripPhaseController.isInTransitUi(currentPhase)) return
        // Cancelling first keeps a single sampling job running when this is called again.
        gpsSamplingJob?.cancel()
        gpsSamplingJob = lifecycleScope.launch {
            ensureTripMetaAndTrailFromBackend()
            // If the backend gave no points, the last cached fix is shown so the map is not empty.
            if (polyline.actualPoints.isEmpty()) {
                gpsTrail.applyCachedFixIfAvailable()
            }
        }
    }

    private fun applyLocationUpdateToTrailIfNeeded() {
        // Location listeners can fire after the activity is finishing or before the trail helper
        // exists; those updates are dropped.
        if (!canApplyLiveTrailUpdate()) return
        val lat = TripCaptureStatus.lastLatitude
        val lng = TripCaptureStatus.lastLongitude
        // A fix needs both coordinates; a half-filled fix is shown as a stale position instead.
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
                delay(150)
            }
        }
    }

    private fun refreshCaptureBorderProgress() {
        if (!::binding.isInitialized) return
        val border = binding.captureProgressBorder
        val showingRecording = binding.cardCameraPreview.visibility == View.VISIBLE &&
            TripCaptureStatus.isRecording()
        // With the preview hidden or recording stopped, the border is reset to 0 instead of
        // keeping its last progress.
        if (showingRecording) {
            border.setProgress(TripCaptureStatus.captureProgressFraction())
        } else {
            border.setProgress(0f)
        }
    }

    override fun onStart() {
        super.onStart()
        TripCaptureStatus.addListener(captureStatusListener)
        TripCaptureStatus.addLocationListener(locationStatusListener)
    }

    override fun onDestroy() {
        wifiPulseAnimator?.cancel()
        gpsSamplingJob?.cancel()
        gpsSamplingJob = null
        gpsStatusJob?.cancel()
        gpsStatusJob = null
        tripElapsedJob?.cancel()
        tripElapsedJob = null
        captureBorderJob?.cancel()
        captureBorderJob = null
        // Listeners, jobs and callbacks are cleared before super.onDestroy so none reaches this
        // activity once it is gone.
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
        if (!::tripId.isInitialized || tripId.isBlank()) return
        val active = AppSettings.read(this).tripId
        // Only the currently active, not yet completed trip is persisted.
        if (active.isBlank() || active != tripId || TripPhaseController.isCompleted(currentPhase)) return
        // The current labels are copied into the session so the saved copy matches what is shown.
        session = session.copy(routeLabel = routeLabel, travelRouteId = travelRouteId)
        session.persist(this, currentPhase)
    }

    private fun refreshLiveUpdatesUi() {
        if (!::binding.isInitialized) return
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
                // Cancelling can leave the icon at a partial alpha, so full opacity is restored.
                icon.alpha = 1f
            }
        }
        // Stored only after the comparison above, so the next call measures growth from this
        // count.
        lastAlertCount = alertCount
    }

    private fun pulseLiveWifiIcon(continuous: Boolean = false) {
        wifiPulseAnimator?.cancel()
        val icon = iconLiveWifiToolbar ?: return
        // A repeat count of 2 means three runs of 300 ms, about 900 ms of fading from 1 to 0.2 and
        // back.
        val repeat = if (continuous) ObjectAnimator.INFINITE else 2
        wifiPulseAnimator = ObjectAnimator.ofFloat(icon, View.ALPHA, 1f, 0.2f, 1f).apply {
            duration = 300L
            repeatCount = repeat
            start()
        }
    }

    companion object {
    }
}
