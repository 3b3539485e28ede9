package com.sysanex.driverapp

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.snackbar.Snackbar
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.trip.PassengerAlightingErrors
import com.sysanex.driverapp.trip.PassengerDetailsHelper
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.trip.TripPassengerAdapter
import com.sysanex.driverapp.trip.TripPassengerRow
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.DriverDialogHelper
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class DriverTripActivity : DriverActivity() {
    lateinit var binding: ActivityTripBinding
    lateinit var tripId: String
    var passengerAdapter: TripPassengerAdapter? = null
    val api = SysanexApi.shared
    private lateinit var fused: FusedLocationProviderClient
    private var isOffboarding = false

    /**
     * Keeps only entries of kind "seat" that are unoccupied and assignable, where a missing
     * "passengerAssignable" counts as assignable. A missing or non-positive slot number is
     * dropped, and the result is in ascending order.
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

    fun refreshPassengers() {
        // No fetch happens until the adapter exists, so nothing is loaded before the list is set
        // up.
        if (passengerAdapter == null) return
        val settings = AppSettings.read(this)
        lifecycleScope.launch {
            val result = api.getPassengers(settings.apiBaseUrl, settings.bearerToken, tripId)
            // On failure nothing is applied and the current rows stay as they are.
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
        if (passenger.id.isBlank()) return
        val builder = DriverDialogHelper.alertBuilder(this)
            .setTitle(R.string.passenger_details_title)
            .setMessage(PassengerDetailsHelper.formatMessage(this, passenger))
            .setNegativeButton(R.string.passenger_details_close, null)
        // Alight and remove actions are offered only for passengers still on board.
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
        // Checks again at confirm time so a second request cannot start while one is in flight.
        if (isOffboarding || !passenger.isOnboard || passenger.id.isBlank()) return

        val alightingStop = passenger.alightingStopLabel
            .ifBlank { getString(R.string.alighting_stop_unknown) }
        val name = passenger.displayName.ifBlank { passenger.title }
        // A seat number of zero or less gives an empty seat part, and trim() then drops the
        // leftover whitespace.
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
        if (isOffboarding) return
        // Set before the coroutine starts so quick repeated taps cannot submit the same
        // offboarding twice.
        isOffboarding = true
        val settings = AppSettings.read(this)
        lifecycleScope.launch {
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
            // Cleared on both success and failure, before the result is shown.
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
        // Without fine location permission the fresh fix is skipped and only the last captured
        // coordinates are used.
        val fresh = if (hasFine) {
            // Tasks.await blocks its thread and may not run on the main thread, so it runs on IO.
            // Any failure falls back to the last captured coordinates.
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
        val latitude = fresh?.latitude ?: TripCaptureStatus.lastLatitude
        val longitude = fresh?.longitude ?: TripCaptureStatus.lastLongitude
        // Returns null unless both coordinates are known, so a lone latitude or longitude is never
        // sent.
        return if (latitude != null && longitude != null) latitude to longitude else null
    }

}
