package com.sysanex.driverapp

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.trip.BoardingEstimateDefaults
import com.sysanex.driverapp.trip.TripCaptureService
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.trip.TripSession
import com.sysanex.driverapp.ui.common.DriverActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.osmdroid.views.overlay.Polyline

class DriverTripActivity : DriverActivity() {
    lateinit var binding: ActivityTripBinding
    private var captureBorderJob: Job? = null
    private var estimatedDepartAt: String? = null
    private var gpsStatusJob: Job? = null
    private var isEndingTrip: Boolean = false
    private lateinit var session: TripSession
    private var tripElapsedJob: Job? = null
    lateinit var tripId: String
    private val tripRepository = TripRepository(this)
    var routeLabel: String? = null
    var travelRouteId: String? = null
    private var originLabel: String? = null
    private var currentPhase: TripPhase = TripPhase.BOARDING

    /** Negative until a boarding estimate has been chosen. */
    private var expectedPassengerCount: Int = -1
    val polyline = Polyline()
    /**
     * These lambdas are held in fields so the same instances can later be passed to the remove and
     * clear calls.
     */
    private val gpsUploadStatusCallback: () -> Unit = { refreshLiveUpdatesUi() }
    private val captureStatusListener: () -> Unit = { updateCaptureStatusUi() }
    private val locationStatusListener: () -> Unit = { refreshLiveUpdatesUi() }

    private fun resolvedBusSeatCount(): Int =
        AppSettings.getActiveTripBusSeatCount(this)

    private fun ensureDefaultBoardingEstimate() {
        if (estimatedDepartAt.isNullOrBlank()) {
            estimatedDepartAt = BoardingEstimateDefaults.defaultDepartAt()
        }
        // A negative count means no estimate has been chosen yet, so only missing values are
        // defaulted.
        if (expectedPassengerCount < 0) {
            expectedPassengerCount = BoardingEstimateDefaults.defaultExpectedPassengers(resolvedBusSeatCount())
        }
    }

    private fun requireEstimatedDepartAt(): String {
        if (estimatedDepartAt.isNullOrBlank()) {
            estimatedDepartAt = BoardingEstimateDefaults.defaultDepartAt()
        }
        return estimatedDepartAt!!
    }

    private fun requireExpectedPassengerCount(): Int {
        if (expectedPassengerCount >= 0) {
            return expectedPassengerCount
        }
        // Unlike the depart time, this default is returned without being stored.
        return BoardingEstimateDefaults.defaultExpectedPassengers(resolvedBusSeatCount())
    }

    /** Sends the boarding estimate, retrying with a short pause; only the last failure is shown. */
    private suspend fun syncBoardingEstimateToServer() {
        // Outside the boarding phase the estimate is not sent, so departing from a later phase
        // skips the sync.
        if (!TripPhaseController.isBoardingUi(currentPhase)) return
        val depart = requireEstimatedDepartAt()
        val pax = requireExpectedPassengerCount()
        val maxAttempts = 3
        for (attempt in 0 until maxAttempts) {
            val result = tripRepository.updateBoardingEstimate(tripId, depart, pax)
            // Server values replace local ones only when non-blank or non-negative. The first
            // success ends the loop.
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
            // Attempts 0 and 1 pause 400 ms before retrying. Attempt 2 is the last of maxAttempts,
            // so only its error is shown.
            if (attempt < 2) {
                delay(400L)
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
        // Disabled before the request so repeated taps cannot send a second depart. It is
        // re-enabled only on failure.
        binding.buttonDepart.isEnabled = false
        lifecycleScope.launch {
            // A failed sync only shows a snackbar and does not stop the depart call.
            syncBoardingEstimateToServer()
            val result = tripRepository.depart(tripId)
            result.onSuccess {
                currentPhase = TripPhaseController.phaseAfterDepart()
                // The new phase is persisted before the UI and notification read it.
                TripPhaseController.persist(this@DriverTripActivity, tripId, currentPhase)
                applyPhaseUi()
                LocationTrackingService.refreshNotification(this@DriverTripActivity)
                ensureTripMetaAndTrailFromBackend(forceTrail = true)
                startGpsTrailUpdatesIfNeeded()
                // Refreshed again after the trail fetch and GPS updates have started, so the
                // notification reflects that state.
                LocationTrackingService.refreshNotification(this@DriverTripActivity)
                Snackbar.make(binding.root, R.string.boarding_departed, Snackbar.LENGTH_SHORT).show()
            }.onFailure { e ->
                Snackbar.make(binding.root, e.message ?: "", Snackbar.LENGTH_LONG).show()
                binding.buttonDepart.isEnabled = true
            }
        }
    }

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
        if (!::binding.isInitialized) return
        binding.map.onResume()
        LocationTrackingService.refreshNotification(this)
        lifecycleScope.launch {
            // The full trail is refetched only when nothing has been drawn yet.
            val wasEmpty = polyline.actualPoints.isEmpty()
            ensureTripMetaAndTrailFromBackend(forceTrail = wasEmpty)
            refreshPassengers()
        }
        refreshLiveUpdatesUi()
        updateCaptureStatusUi()
        GpsUploadFeedback.setTripStatusCallback(gpsUploadStatusCallback)
        startGpsStatusTicker()
        startTripElapsedTicker()
        startCaptureBorderTicker()
        ensureTripCamera()
    }

    override fun onPause() {
        // Nothing is persisted while the trip is ending or the activity is finishing.
        if (!isEndingTrip && !isFinishing) {
            persistTripSession()
        }
        if (::binding.isInitialized) {
            binding.map.onPause()
        }
        LocationTrackingService.refreshNotification(this)
        GpsUploadFeedback.setTripStatusCallback(null)
        // The tickers are cancelled and cleared here and started again in onResume.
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
        // Background capture keeps the service running and only drops the preview. Otherwise
        // capture stops with the activity.
        if (shouldRunBackgroundCapture()) {
            TripCaptureService.detachPreview()
        } else {
            TripCaptureService.stop(this)
        }
        super.onStop()
    }

    companion object {
        private const val STATE_PHASE = "state_phase"
        private const val STATE_ESTIMATED_DEPART = "state_estimated_depart"
        private const val STATE_ORIGIN_LABEL = "state_origin_label"
    }
}
