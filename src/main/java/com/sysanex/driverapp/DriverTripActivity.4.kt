package com.sysanex.driverapp

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.databinding.BottomSheetTripAlertsBinding
import com.sysanex.driverapp.location.LocationTrackingService
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.trip.ActiveTripDismisser
import com.sysanex.driverapp.trip.TripAlertAdapter
import com.sysanex.driverapp.trip.TripCaptureService
import com.sysanex.driverapp.trip.TripPassengerAdapter
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.upload.TripCaptureDetailPolicy
import kotlinx.coroutines.launch
import org.json.JSONObject

class DriverTripActivity : DriverActivity() {

    private lateinit var binding: ActivityTripBinding
    private lateinit var tripId: String
    private var travelRouteId: String = ""
    private var routeLabel: String = ""
    private var originLabel: String? = null
    private val tripRepository = TripRepository(this)
    private var currentPhase: TripPhase? = null
    private var expectedPassengerCount: Int = 0
    private lateinit var passengerAdapter: TripPassengerAdapter
    private var tripCaptureEnabled = false
    private var isEndingTrip = false

    private var captureIntervalMs: Long = 0L

    private fun showTripAlertsSheet() {
        val sheetBinding = BottomSheetTripAlertsBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(sheetBinding.root)
        val alerts = TripAlertLog.snapshot()
        sheetBinding.textAlertsEmpty.visibility =
            if (alerts.isEmpty()) View.VISIBLE else View.GONE
        sheetBinding.recyclerAlerts.layoutManager = LinearLayoutManager(this)
        sheetBinding.recyclerAlerts.adapter = TripAlertAdapter(alerts)
        dialog.show()
    }

    private var estimatedDepartAt: String? = null

    
    private fun updatePassengersUi() {
        // Either lateinit may still be unset when this is called, so the UI update is skipped
        // instead of throwing.
        if (!::binding.isInitialized || !::passengerAdapter.isInitialized) return
        val total = passengerAdapter.count()
        val onBoard = passengerAdapter.onboardCount()
        binding.textPassengersCount.text =
            getString(R.string.passengers_count_label, onBoard, total)
        if (total == 0) {
            binding.textPassengersEmpty.visibility = View.VISIBLE
            binding.recyclerPassengers.visibility = View.GONE
        } else {
            binding.textPassengersEmpty.visibility = View.GONE
            binding.recyclerPassengers.visibility = View.VISIBLE
            binding.recyclerPassengers.requestLayout()
        }
    }
    private fun updatePassengerSummary() {
        // Same guard as in updatePassengersUi, since this can run before the binding or adapter
        // exists.
        if (!::binding.isInitialized || !::passengerAdapter.isInitialized) return
        val onBoard = passengerAdapter.onboardCount()
        val total = passengerAdapter.count()
        binding.textTripPassengers.text = getString(R.string.trip_passengers_onboard, onBoard, total)
        updatePassengersUi()
    }

    private fun loadTripPhaseAndMeta() {
        lifecycleScope.launch {
            // A failed request and a missing detail are handled the same way, through the local
            // fallback below.
            val detail = tripRepository.getTripDetail(tripId).getOrNull()
            if (detail != null) {
                applyTripDetail(detail)
            } else {
                // No detail from the server: fall back to the locally stored phase.
                currentPhase = TripPhaseController.readStored(this@DriverTripActivity, tripId)
                    ?: TripPhase.BoardingAtOrigin
            }

            ensureDefaultBoardingEstimate()
            refreshPhaseTimeline()
            applyPhaseUi()

            // The boarding estimate is only pushed to the server while the boarding UI is shown.
            if (TripPhaseController.isBoardingUi(currentPhase)) {
                syncBoardingEstimateToServer()
            }

            DriverNotificationManager.start(this@DriverTripActivity)
            LocationTrackingService.refreshNotification(this@DriverTripActivity)

            // Trail loading and GPS updates only start once the trip is in transit.
            if (TripPhaseController.isInTransitUi(currentPhase)) {
                ensureTripMetaAndTrailFromBackend(forceTrail = true)
                startGpsTrailUpdatesIfNeeded()
            }
        }
    }

    private suspend fun applyTripDetail(detail: JSONObject) {
        // An ended trip is closed before any detail is applied, so its metadata never reaches the
        // screen or settings.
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

        // This check runs before persist, so a completed phase is never stored for the fallback
        // read.
        if (TripPhaseController.isCompleted(currentPhase)) {
            dismissEndedTripAndFinish()
            return
        }

        // The stored phase is what loadTripPhaseAndMeta reads back when the server gives no
        // detail.
        TripPhaseController.persist(this, tripId, currentPhase)
        LocationTrackingService.refreshNotification(this)
    }

    private fun dismissEndedTripAndFinish() {
        // The flag and the phase are set before the session is cleared and the activity finishes.
        isEndingTrip = true
        currentPhase = TripPhase.Completed
        ActiveTripDismisser.clearLocalSession(this)
        // This stops finish() from being called twice when a dismissal is already under way.
        if (!isFinishing) {
            finish()
        }
    }

    private fun applyRouteMetaFromDetail(detail: JSONObject) {
        val route = detail.optJSONObject("travelRoute")
        // The detail only fills a blank label or id and never replaces one already set.
        if (routeLabel.isBlank()) {
            // For example, origin "A" and destination "B" give "A — B". With no route the result
            // is " — ", which is not blank.
            routeLabel = "${route?.optString("origin").orEmpty()} — ${route?.optString("destination").orEmpty()}"
        }
        if (travelRouteId.isBlank()) {
            travelRouteId = route?.optString("id").orEmpty()
        }
    }

    private fun persistBusSeatCountFromDetail(detail: JSONObject) {
        val busSeatCount = detail.optJSONObject("seatSchema")?.optInt("seatCount", 0) ?: 0
        // The seat count is only written when it is positive and none is stored yet, so later
        // details never overwrite it.
        if (busSeatCount > 0 && AppSettings.getActiveTripBusSeatCount(this) <= 0) {
            AppSettings.setActiveTripMeta(this, tripId, routeLabel, travelRouteId, busSeatCount)
        }
    }

    private fun applyBoardingEstimateFromDetail(boardingEstimate: JSONObject?) {
        // A missing or blank departure time keeps the previous estimate.
        estimatedDepartAt = boardingEstimate?.optString("estimatedDepartAt", "")?.takeIf { it.isNotBlank() }
            ?: estimatedDepartAt
        // A null or negative count leaves the current expected count unchanged.
        if (boardingEstimate != null && !boardingEstimate.isNull("expectedPassengerCount")) {
            val count = boardingEstimate.optInt("expectedPassengerCount")
            if (count >= 0) expectedPassengerCount = count
        }
    }

    private fun applyTripCaptureFromDetail(tripCapture: JSONObject?) {
        val resolved = TripCaptureDetailPolicy.resolve(
            tripCapture,
            AppSettings.getCachedEffectiveSettingsJson(this)
        )
        tripCaptureEnabled = resolved.enabled
        // A null interval keeps the previous capture interval.
        resolved.intervalMs?.let { captureIntervalMs = it }
    }

    private fun applyPhaseUi() {
        val boarding = TripPhaseController.isBoardingUi(currentPhase)
        // Both panels stay visible in every phase. The phase only decides the depart button and
        // the speed text.
        binding.panelBoarding.visibility = View.VISIBLE
        binding.panelInTransit.visibility = View.VISIBLE
        binding.cardPassengers.visibility = View.VISIBLE
        binding.buttonAddPassenger.visibility = View.VISIBLE
        binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
        binding.buttonDepart.isEnabled = TripPhaseController.canDepart(currentPhase)
        ensureDefaultBoardingEstimate()
        refreshPhaseTimeline()

        binding.textTripSpeed.visibility = if (boarding) View.GONE else View.VISIBLE

        // Capture runs only while the trip is not completed and capture is enabled. Otherwise the
        // service is stopped and the progress border is reset.
        if (!TripPhaseController.isCompleted(currentPhase) && tripCaptureEnabled) {
            binding.cardCameraPreview.visibility = View.VISIBLE
            syncTripCaptureService()
            ensureTripCamera()
        } else {
            binding.cardCameraPreview.visibility = View.GONE
            binding.captureProgressBorder.setProgress(0f)
            TripCaptureService.stop(this)
        }

        refreshPhaseTimeline()
    }

    companion object

}
