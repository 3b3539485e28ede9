/*
 * A driver picks a route, a bus layout, a departure time and an expected passenger count here, and
 * the server is asked to create a trip. On create, the screen closes if the driver is not logged
 * in and hands over to the existing trip if one is active. Otherwise it loads routes and then
 * buses into two spinners, restores a saved draft and saves a new draft whenever a spinner
 * selection changes. Starting sets isStarting and shows an overlay before calling api.startTrip.
 * Success hands off to StartTripBootstrap with callbacks that enforce a minimum loader time and
 * change the step text; a conflict adopts the existing trip, and any other failure re-enables the
 * form and shows the error.
 */
package com.sysanex.driverapp

import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ContentStartTripBinding
import com.sysanex.driverapp.time.WireDateTimes
import com.sysanex.driverapp.trip.ActiveTripReconciler
import com.sysanex.driverapp.trip.BoardingEstimateDefaults
import com.sysanex.driverapp.trip.StartTripBootstrap
import com.sysanex.driverapp.trip.StartTripCreatedParams
import com.sysanex.driverapp.trip.TripDraft
import com.sysanex.driverapp.trip.TripDraftStore
import com.sysanex.driverapp.trip.TripNavigation
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException
import com.sysanex.network.model.BusSchemaRow
import com.sysanex.network.model.TravelRouteRow
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StartTripActivity : DriverChromeActivity() {
  private lateinit var binding: ContentStartTripBinding
  private val api = SysanexApi.shared
  private val tripRepository = TripRepository(this)
  /**
   * Kept aligned with the spinner adapters, so a spinner position indexes straight into these
   * lists; they stay empty until their load succeeds.
   */
  private var routes = emptyList<TravelRouteRow>()
  private var buses = emptyList<BusSchemaRow>()
  /**
   * A UTC wire string that the picker replaces; it starts from a default so a trip can be started
   * without opening the picker.
   */
  private var estimatedDepartAt: String = BoardingEstimateDefaults.defaultDepartAt()
  /**
   * True from submission until failure or adoption; it blocks repeat taps, back navigation and
   * re-enabling of the form.
   */
  private var isStarting = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Returning before setChromeContent leaves the lateinit binding unset, so nothing below may
    // run in this case.
    if (!AppSettings.isLoggedIn(this)) {
      finish()
      return
    }
    if (AppSettings.hasActiveTrip(this)) {
      openActiveTrip()
      return
    }

    setChromeContentStyle(ChromeContentStyle.Padded)
    setChromeTitle(R.string.home_start_trip)
    binding = setChromeContent(ContentStartTripBinding::inflate)

    binding.buttonStart.setOnClickListener { startTrip() }
    binding.buttonPickDepartTime.setOnClickListener { showDepartTimePicker() }
    // Spinners fire this when an adapter is set or setSelection is called, not only on user taps;
    // persistDraft ignores positions outside the loaded lists.
    binding.spinnerRoute.onItemSelectedListener = simpleSelectionListener { persistDraft() }
    binding.spinnerBus.onItemSelectedListener = simpleSelectionListener {
      persistDraft()
      fillDefaultExpectedPax()
    }

    binding.buttonPickDepartTime.text = BoardingEstimateDefaults.formatDepartLabel(estimatedDepartAt)

    loadData()
  }

  private fun openActiveTrip() {
    TripNavigation.openExistingTrip(this)
    finish()
  }

  private fun loadData() {
    val settings = AppSettings.read(this)
    setFormEnabled(false)
    binding.formScroll.visibility = View.INVISIBLE
    showChromeLoading(getString(R.string.loading_options))

    // The two requests run one after the other, and the form is re-enabled even when both fail.
    lifecycleScope.launch {
      val routesResult = api.getTravelRoutes(settings.apiBaseUrl, settings.bearerToken)
      val busesResult = api.getBusSchemas(settings.apiBaseUrl, settings.bearerToken)

      hideChromeLoading()
      binding.formScroll.visibility = View.VISIBLE
      setFormEnabled(true)

      routesResult.exceptionOrNull()?.let { err ->
        binding.textError.text = err.message ?: getString(R.string.load_failed)
        binding.textError.visibility = View.VISIBLE
      }
      // A bus failure below overwrites this error text, and the empty-routes check at the end
      // replaces any route message with load_failed.
      routesResult.onSuccess { list ->
        routes = list
        binding.textError.visibility = View.GONE
        binding.spinnerRoute.adapter = ArrayAdapter(
          this@StartTripActivity,
          android.R.layout.simple_spinner_dropdown_item,
          list.map { it.routeLabel },
        )
        // Buses may still be empty here, so only the route part of the draft can match; the call
        // after buses load applies both.
        restoreDraftSelection()
      }

      busesResult.exceptionOrNull()?.let { err ->
        binding.textError.text = err.message ?: getString(R.string.load_failed)
        binding.textError.visibility = View.VISIBLE
      }
      busesResult.onSuccess { list ->
        buses = list
        binding.spinnerBus.adapter = ArrayAdapter(
          this@StartTripActivity,
          android.R.layout.simple_spinner_dropdown_item,
          list.map { "${it.name} (${it.seatCount})" },
        )
        restoreDraftSelection()
        // Runs after the draft restore so the default passenger count comes from the restored bus,
        // not the first one.
        fillDefaultExpectedPax()
        if (list.isEmpty()) {
          binding.textError.text = getString(R.string.start_trip_no_bus_layouts)
          binding.textError.visibility = View.VISIBLE
        }
      }

      if (routes.isEmpty()) {
        binding.textError.text = getString(R.string.load_failed)
        binding.textError.visibility = View.VISIBLE
      }
    }
  }

  private fun fillDefaultExpectedPax() {
    // A seat count of 0 is passed on when no valid bus is selected.
    val seatCount = binding.spinnerBus.selectedItemPosition.let { idx ->
      if (idx in buses.indices) buses[idx].seatCount else 0
    }
    val current = binding.editExpectedPax.text?.toString()?.trim()
    // A blank or whitespace-only field is filled; any typed value is never replaced.
    if (current.isNullOrEmpty()) {
      binding.editExpectedPax.setText(BoardingEstimateDefaults.defaultExpectedPassengers(seatCount).toString())
    }
  }

  private fun setFormEnabled(enabled: Boolean) {
    // Once isStarting is true this is a no-op, which is why submitStartTrip disables the controls
    // directly and showStartFailure clears the flag first.
    if (isStarting) return
    binding.buttonStart.isEnabled = enabled
    binding.spinnerRoute.isEnabled = enabled
    binding.spinnerBus.isEnabled = enabled
    binding.buttonPickDepartTime.isEnabled = enabled
    binding.editExpectedPax.isEnabled = enabled
  }

  private fun restoreDraftSelection() {
    // With no saved draft nothing changes; ids that are no longer in the loaded lists are skipped
    // silently.
    val draft = TripDraftStore.read(this) ?: return
    val routeIndex = routes.indexOfFirst { it.id == draft.travelRouteId }
    val busIndex = buses.indexOfFirst { it.id == draft.busSchemaId }
    if (routeIndex >= 0) binding.spinnerRoute.setSelection(routeIndex)
    if (busIndex >= 0) binding.spinnerBus.setSelection(busIndex)
  }

  private fun persistDraft() {
    val routeIdx = binding.spinnerRoute.selectedItemPosition
    val busIdx = binding.spinnerBus.selectedItemPosition
    // Nothing is saved until both lists hold a valid selection, so a half-loaded form never
    // overwrites the draft.
    if (routeIdx !in routes.indices || busIdx !in buses.indices) return
    val route = routes[routeIdx]
    val bus = buses[busIdx]
    TripDraftStore.save(
      this,
      TripDraft(
        travelRouteId = route.id,
        busSchemaId = bus.id,
        routeLabel = route.routeLabel,
        busLabel = "${bus.name} (${bus.seatCount})",
      ),
    )
  }

  /**
   * The picker opens at the current time in 24-hour mode. The chosen time is combined with today's
   * date in the device zone, even if that time has already passed. For example, 06:30 picked at
   * UTC+2 becomes 04:30 UTC today.
   */
  private fun showDepartTimePicker() {
    val now = LocalTime.now()
    TimePickerDialog(
      this,
      { _, hour, minute ->
        val depart = ZonedDateTime.of(
          LocalDate.now(),
          LocalTime.of(hour, minute),
          ZoneId.systemDefault(),
        ).toInstant()
        estimatedDepartAt = WireDateTimes.formatUtcZ(depart)
        binding.buttonPickDepartTime.text = BoardingEstimateDefaults.formatDepartLabel(estimatedDepartAt)
      },
      now.hour,
      now.minute,
      true,
    ).show()
  }

  private fun startTrip() {
    // Guards against double taps; the active-trip check is repeated because a trip may have become
    // active since onCreate.
    if (isStarting) return
    if (AppSettings.hasActiveTrip(this)) {
      openActiveTrip()
      return
    }
    submitStartTrip()
  }

  private fun submitStartTrip() {
    val routeIdx = binding.spinnerRoute.selectedItemPosition
    val busIdx = binding.spinnerBus.selectedItemPosition
    if (routeIdx !in routes.indices || busIdx !in buses.indices) {
      AppToast.show(this, ToastStyle.Error, R.string.start_trip_failed)
      return
    }

    val route = routes[routeIdx]
    val bus = buses[busIdx]
    val routeLabel = route.routeLabel
    // A blank value falls back to a fresh default, computed at submission time.
    val estimatedDepart = estimatedDepartAt.ifBlank { BoardingEstimateDefaults.defaultDepartAt() }
    val expectedPax = BoardingEstimateDefaults.resolveExpectedPassengers(
      binding.editExpectedPax.text?.toString(),
      bus.seatCount,
    )
    val settings = AppSettings.read(this)

    // Set before the overlay and the disabling so that no other path can re-enable the form
    // mid-request.
    isStarting = true
    showStartingOverlay(R.string.start_trip_step_creating)
    binding.buttonStart.isEnabled = false
    binding.spinnerRoute.isEnabled = false
    binding.spinnerBus.isEnabled = false
    binding.buttonPickDepartTime.isEnabled = false
    binding.editExpectedPax.isEnabled = false

    lifecycleScope.launch {
      // Taken before the request so the request time counts toward the minimum loader duration.
      val launchStartedAt = System.currentTimeMillis()
      val tripIdResult = api.startTrip(settings.apiBaseUrl, settings.bearerToken, route.id, bus.id)

      tripIdResult.fold(
        onSuccess = { tripId ->
          StartTripBootstrap.afterTripCreated(
            activity = this@StartTripActivity,
            tripRepository = tripRepository,
            params = StartTripCreatedParams(
              tripId = tripId,
              travelRouteId = route.id,
              busSeatCount = bus.seatCount,
              routeLabel = routeLabel,
              departAt = estimatedDepart,
              expectedPax = expectedPax,
            ),
            ensureMinimumLoaderDuration = {
              ensureMinimumLoaderDuration(launchStartedAt)
            },
            updateStartingStep = { stepRes ->
              updateStartingStep(stepRes)
            },
          )
        },
        onFailure = { err ->
          if (err.isActiveTripConflict()) {
            adoptExistingActiveTrip()
          } else {
            showStartFailure(err)
          }
        },
      )
    }
  }

  /**
   * Either a 409 status or the specific server error code counts as a conflict; exceptions that
   * are not SysanexHttpException never do.
   */
  private fun Throwable.isActiveTripConflict(): Boolean =
    (this as? SysanexHttpException)?.let { http ->
      http.statusCode == HTTP_CONFLICT || http.errorCode == ERROR_ACTIVE_TRIP_EXISTS
    } ?: false

  /**
   * Syncs local state with the server, then re-reads hasActiveTrip. If no trip shows up locally, a
   * synthetic 409 with the generic message is shown as a normal failure.
   */
  private suspend fun adoptExistingActiveTrip() {
    updateStartingStep(R.string.start_trip_step_opening)
    ActiveTripReconciler.sync(this)
    isStarting = false
    if (AppSettings.hasActiveTrip(this)) {
      AppToast.show(this, ToastStyle.Info, R.string.start_trip_already_active)
      openActiveTrip()
    } else {
      showStartFailure(
        SysanexHttpException(
          HTTP_CONFLICT,
          getString(R.string.start_trip_failed),
        ),
      )
    }
  }

  private fun showStartFailure(cause: Throwable) {
    // Cleared before setFormEnabled(true), which would otherwise return early and leave the form
    // disabled.
    isStarting = false
    hideStartingOverlay()
    binding.textError.text = cause.message ?: getString(R.string.start_trip_failed)
    binding.textError.visibility = View.VISIBLE
    setFormEnabled(true)
    AppToast.show(this, ToastStyle.Error, cause.message ?: getString(R.string.start_trip_failed))
  }

  // Keeps the starting overlay on screen for at least MIN_LOADER_MS.
  private suspend fun ensureMinimumLoaderDuration(startedAtMillis: Long) {
    // For example, a 300 ms request waits another 400 ms, and a 900 ms request gets no delay.
    val elapsed = System.currentTimeMillis() - startedAtMillis
    val remaining = MIN_LOADER_MS - elapsed
    if (remaining > 0) delay(remaining)
  }

  private fun showStartingOverlay(stepRes: Int) {
    binding.textStartingStep.setText(stepRes)
    binding.overlayPulse.startAnimators()
    // Repeat calls only change the text and pulse, so a visible overlay is never reset to
    // transparent.
    if (binding.overlayStarting.visibility == View.VISIBLE) return
    binding.overlayStarting.alpha = 0f
    binding.overlayStarting.visibility = View.VISIBLE
    binding.overlayStarting.animate().alpha(1f).setDuration(OVERLAY_FADE_MS).start()
  }

  private fun updateStartingStep(stepRes: Int) {
    // Fades the old text out over 140 ms, swaps it in the end action, then fades the new text in.
    binding.textStartingStep.animate().alpha(0f).setDuration(STEP_FADE_MS).withEndAction {
      binding.textStartingStep.setText(stepRes)
      binding.textStartingStep.animate().alpha(1f).setDuration(STEP_FADE_MS).start()
    }.start()
  }

  private fun hideStartingOverlay() {
    binding.overlayStarting.animate()
      .alpha(0f)
      .setDuration(OVERLAY_FADE_MS)
      .withEndAction {
        // The pulse is stopped and alpha restored only once the fade-out ends, leaving the overlay
        // hidden but opaque for its next show.
        binding.overlayPulse.stopAnimators()
        binding.overlayStarting.visibility = View.GONE
        binding.overlayStarting.alpha = 1f
      }.start()
  }

  override fun onChromeBack() {
    // Back is ignored while a start is in flight so the request and its overlay are never
    // abandoned.
    if (!isStarting) super.onChromeBack()
  }

  private fun simpleSelectionListener(block: () -> Unit) = object : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      block()
    }
    override fun onNothingSelected(parent: AdapterView<*>?) { /* no-op */ }
  }

  companion object {
    private const val MIN_LOADER_MS = 700L
    private const val OVERLAY_FADE_MS = 220L
    private const val STEP_FADE_MS = 140L
    private const val HTTP_CONFLICT = 409
    private const val ERROR_ACTIVE_TRIP_EXISTS = "error.driver_active_trip_exists"
  }
}
