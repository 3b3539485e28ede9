package com.sysanex.driverapp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.trip.TripCaptureService
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.trip.TripGpsTrailHelper
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.osmdroid.views.overlay.Polyline

class DriverTripActivity : DriverActivity() {

    private lateinit var binding: ActivityTripBinding
    private val api: SysanexApi = SysanexApi.shared

    private lateinit var tripId: String
    private var routeLabel: String = ""
    private var travelRouteId: String = ""

    private var tripCaptureEnabled: Boolean = false
    private var captureIntervalMs: Long = 3000L
    private var lastCaptureCount = 0
    private var isEndingTrip = false

    private val polyline = Polyline()

    private lateinit var currentPhase: TripPhase
    private lateinit var gpsTrail: TripGpsTrailHelper

    private var iconLiveWifiToolbar: ImageView? = null
    private var badgeLiveAlertsToolbar: TextView? = null

    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        val fine = result[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val cam = result[Manifest.permission.CAMERA] == true
        // Below API 33 there is no runtime notification permission, so it counts as granted.
        val notif = Build.VERSION.SDK_INT < 33 || result[Manifest.permission.POST_NOTIFICATIONS] == true
        if (!fine) binding.textHint.text = getString(R.string.trip_permission_hint)
        if (!cam && TripCaptureStatus.isActive) {
            binding.textCaptureStatus.text = getString(R.string.trip_capture_permission)
        }
        // A notification denial skips camera start even when the camera was granted.
        if (!notif) {
            Toast.makeText(this, R.string.notification_permission_denied, Toast.LENGTH_SHORT).show()
        } else if (tripCaptureEnabled && cam) {
            ensureTripCamera()
        }
    }

    /**
     * Camera permission is checked on every call, so a grant revoked mid-trip stops background
     * capture on the next sync.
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
     * Safe to call repeatedly; each call starts or stops the service to match the current
     * conditions.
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
        val liveItem = menu.findItem(R.id.action_live_updates)
        val actionView = liveItem?.actionView
        if (actionView != null) {
            iconLiveWifiToolbar = actionView.findViewById(R.id.iconLiveWifiToolbar)
            badgeLiveAlertsToolbar = actionView.findViewById(R.id.badgeLiveAlertsToolbar)
            // An action view takes its own clicks, so onOptionsItemSelected is not reached for it.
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
                // While an end is already in progress, a second tap opens no new confirmation.
                if (!isEndingTrip) confirmEndTrip()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun maybeRequestPermissions() {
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
        // With every permission already granted, nothing is launched and the result callback never
        // runs.
        if (perms.isNotEmpty()) {
            permissionLauncher.launch(perms.toTypedArray())
        }
    }

    private fun ensureTripCamera() {
        if (!shouldRunTripCamera()) return
        syncTripCaptureService()
        // The callback pulses the live icon on every capture, alongside the count check in
        // updateCaptureStatusUi.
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
                if (!isFinishing && !isDestroyed && shouldRunTripCamera()) {
                    ensureTripCamera()
                }
            }, 250L)
        }
    }

    private fun shouldRunTripCamera(): Boolean {
        // The permission text is set before the other checks, so a missing grant always shows that
        // hint.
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
        // Can be reached from capture callbacks before onCreate has bound the views.
        if (!::binding.isInitialized) return
        binding.textCaptureStatus.text = when {
            !tripCaptureEnabled -> getString(R.string.trip_capture_off)
            TripCaptureStatus.isRecording ->
                getString(R.string.trip_capture_snap_count, TripCaptureStatus.captureCount)
            else -> getString(R.string.trip_capture_waiting)
        }
        val count = TripCaptureStatus.captureCount
        // The icon pulses only when the shared count has grown since the last seen value.
        if (count > lastCaptureCount) {
            pulseLiveWifiIcon()
            lastCaptureCount = count
        }
    }

    // Loads the trip detail only when route metadata or the GPS trail is still missing.
    private suspend fun ensureTripMetaAndTrailFromBackend(forceTrail: Boolean = false) {
        val s = AppSettings.read(this)
        val needMeta = travelRouteId.isBlank() || routeLabel.isBlank()
        // forceTrail refetches the trail even when points are already drawn.
        val needTrail = forceTrail || polyline.actualPoints.isEmpty()
        if (!needMeta && !needTrail) {
            withContext(Dispatchers.Main) {
                binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
            }
            return
        }
        if (!AppSettings.isDriver(this@DriverTripActivity)) return
        // A failed request returns silently and leaves the button state unchanged.
        val tripJson = api.getDriverTripDetail(s.apiBaseUrl, s.bearerToken, tripId).getOrNull() ?: return
        if (needMeta) {
            // Only blank fields are filled, so values already set are kept.
            if (travelRouteId.isBlank()) {
                travelRouteId = tripJson.optJSONObject("travelRoute")?.optString("id").orEmpty()
            }
            if (routeLabel.isBlank()) {
                val tr = tripJson.optJSONObject("travelRoute")
                // Origin "A" and destination "B" give "A — B"; a missing travelRoute gives " — ",
                // which is not blank and is not fetched again.
                routeLabel = "${tr?.optString("origin").orEmpty()} — ${tr?.optString("destination").orEmpty()}"
            }
            // Metadata is stored only while this trip is still the one saved as active.
            if (AppSettings.read(this@DriverTripActivity).tripId == tripId) {
                AppSettings.setActiveTripMeta(this@DriverTripActivity, tripId, routeLabel, travelRouteId)
            }
        }
        // UI changes must run on the main thread, since this may be called off it.
        withContext(Dispatchers.Main) {
            binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        }
        if (needTrail) {
            val points = gpsTrail.parsePositionsFromTripDetail(tripJson)
            withContext(Dispatchers.Main) {
                // Replaces the whole trail with the server positions, not appending to it.
                polyline.setPoints(points)
                gpsTrail.refreshTrailSummary()
            }
        }
    }

    private fun updateTripSummaryPassengersOnly() {
        if (!::binding.isInitialized) return
        updatePassengerSummary()
        gpsTrail.refreshTrailSummary()
    }

    companion object
}
