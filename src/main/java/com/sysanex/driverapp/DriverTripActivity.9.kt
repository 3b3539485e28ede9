package com.sysanex.driverapp

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.sync.TripSyncCoordinator
import com.sysanex.driverapp.trip.ActiveTripDismisser
import com.sysanex.driverapp.trip.TripCaptureService
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.DriverDialogHelper
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.driverapp.upload.EndTripPendingCaptureGate
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DriverTripActivity : DriverActivity() {

    companion object

    private lateinit var binding: ActivityTripBinding
    private val tripRepository = TripRepository(this)
    private var currentPhase: TripPhase? = null
    private var isEndingTrip = false
    private var isPreparingEndTrip = false
    private lateinit var tripId: String
    private var travelRouteId: String = ""

    private fun confirmEndTrip() {
        // Both flags block re-entry: isPreparingEndTrip covers the capture count, and isEndingTrip
        // covers the server call started by endTrip().
        if (isEndingTrip || isPreparingEndTrip) return
        isPreparingEndTrip = true
        lifecycleScope.launch {
            try {
                // Queue the trip's capture uploads before counting the captures that are still owed.
                TripSyncCoordinator(this@DriverTripActivity).enqueueCaptureUpload(tripId)
                val counts = withContext(Dispatchers.IO) {
                    countPendingCaptures(this@DriverTripActivity)
                }
                // The count runs off the main thread, so the activity may have finished meanwhile;
                // no dialog is shown on a finishing or destroyed activity.
                if (isFinishing || isDestroyed) return@launch
                if (counts.shouldWarn()) {
                    showPendingCapturesEndDialog(counts)
                } else {
                    showFinishTripDialog()
                }
            } finally {
                // Cleared in finally so a later tap can retry, even after an exception or the
                // early return above.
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

    private fun showEndingOverlay() {
        binding.overlayEnding.alpha = 0f
        binding.overlayEnding.visibility = View.VISIBLE
        binding.overlayEnding.animate().alpha(1f).setDuration(220).start()
        setTripActionsEnabled(false)
        invalidateOptionsMenu()
    }

    private fun hideEndingOverlay() {
        // When the overlay is not showing, nothing changes, including the action enabled states.
        if (binding.overlayEnding.visibility != View.VISIBLE) return
        binding.overlayEnding.animate()
            .alpha(0f)
            .setDuration(220)
            .withEndAction {
                binding.overlayEnding.visibility = View.GONE
                binding.overlayEnding.alpha = 1f
            }
            .start()
        setTripActionsEnabled(true)
        invalidateOptionsMenu()
    }

    private fun setTripActionsEnabled(enabled: Boolean) {
        // Re-enabling still respects the trip phase and the route, so the overlay never unlocks
        // actions those rules forbid.
        binding.buttonDepart.isEnabled = enabled && TripPhaseController.canDepart(currentPhase)
        binding.buttonAddPassenger.isEnabled = enabled && travelRouteId.isNotBlank()
        binding.toolbar.menu?.findItem(R.id.action_end_trip)?.isEnabled = enabled
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs after invalidateOptionsMenu(), so the end-trip item stays disabled for as long as
        // isEndingTrip is set.
        menu.findItem(R.id.action_end_trip)?.isEnabled = !isEndingTrip
        return super.onPrepareOptionsMenu(menu)
    }

    private fun endTrip() {
        if (isEndingTrip) return
        isEndingTrip = true
        showEndingOverlay()
        lifecycleScope.launch {
            tripRepository.endTrip(tripId)
                .onSuccess {
                    TripCaptureService.stop(this@DriverTripActivity)
                    ActiveTripDismisser.clearLocalSession(this@DriverTripActivity, true)
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instance and
                    // removes the activities above it.
                    startActivity(
                        Intent(this@DriverTripActivity, MainActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("extra_trip_ended_success", true),
                    )
                    finish()
                }
                .onFailure {
                    // Reset before hideEndingOverlay(), whose invalidateOptionsMenu() makes
                    // onPrepareOptionsMenu read this flag and re-enable the end-trip item.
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

}
