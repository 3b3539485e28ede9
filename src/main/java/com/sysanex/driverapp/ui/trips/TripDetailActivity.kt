/*
 * Shows a read-only detail screen for one trip: route, readable id, company, driver, start date,
 * status badge, seat map, passenger list and passenger timeline. onCreate wires the two list
 * adapters, reads the trip id from the intent and calls load. load starts the trip detail,
 * passenger and driver-company requests together in lifecycleScope, then awaits them in order and
 * binds each result. bindDetail stores the detail in lastDetail and the passenger branch stores
 * rows in lastPassengers. refreshTimeline reads both fields and is called from each branch, so the
 * timeline is rebuilt as each part arrives.
 */
package com.sysanex.driverapp.ui.trips

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ContentTripDetailBinding
import com.sysanex.driverapp.trip.PassengerDetailsHelper
import com.sysanex.driverapp.trip.PassengerTimelineAdapter
import com.sysanex.driverapp.trip.PassengerTimelineBuilder
import com.sysanex.driverapp.trip.SeatMapCell
import com.sysanex.driverapp.trip.SeatMapGridTable
import com.sysanex.driverapp.trip.TripPassengerAdapter
import com.sysanex.driverapp.trip.TripPassengerRow
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.DriverStatusBadge
import com.sysanex.driverapp.ui.common.DriverTripLabels
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.driverapp.ui.team.TeamActivity
import com.sysanex.network.SysanexApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class TripDetailActivity : DriverChromeActivity() {

    private val repository = TripRepository(this)
    private val api = SysanexApi.shared
    private lateinit var binding: ContentTripDetailBinding
    private lateinit var passengerAdapter: TripPassengerAdapter
    private lateinit var timelineAdapter: PassengerTimelineAdapter
    /**
     * Passenger rows from the latest successful fetch. refreshTimeline reads them, so it can build
     * a timeline before any trip detail is bound.
     */
    private var lastPassengers: List<TripPassengerRow> = emptyList()
    /**
     * Set only by bindDetail. It stays null if the detail request fails, and refreshTimeline then
     * builds from passengers alone.
     */
    private var lastDetail: JSONObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.trip_detail_title)
        binding = setChromeContent(ContentTripDetailBinding::inflate)

        // Tapping a passenger row opens a read-only details view for that row.
        passengerAdapter = TripPassengerAdapter { row ->
            PassengerDetailsHelper.showReadOnly(this, row)
        }
        binding.recyclerPassengers.layoutManager = LinearLayoutManager(this)
        binding.recyclerPassengers.adapter = passengerAdapter

        timelineAdapter = PassengerTimelineAdapter()
        binding.recyclerTimeline.layoutManager = LinearLayoutManager(this)
        binding.recyclerTimeline.adapter = timelineAdapter

        binding.textCompany.setOnClickListener {
            startActivity(Intent(this, TeamActivity::class.java))
        }

        // A missing extra becomes "", so a null or blank id closes the screen before any request
        // is made.
        val tripId = intent.getStringExtra(EXTRA_TRIP_ID).orEmpty()
        if (tripId.isBlank()) {
            finish()
            return
        }
        load(tripId)
    }

    private fun load(tripId: String) {
        showChromeLoading(getString(R.string.loading_trip_detail))
        lifecycleScope.launch {
            val settings = AppSettings.read(this@TripDetailActivity)
            // All three requests are started before the first await, so they run concurrently.
            // Each result is then handled in a fixed order: detail, then company, then passengers.
            val detailDeferred = async { repository.getTripDetail(tripId) }
            val passengersDeferred = async {
                api.getPassengers(settings.apiBaseUrl, settings.bearerToken, tripId)
            }
            val companyDeferred = async {
                api.getDriverCompany(settings.apiBaseUrl, settings.bearerToken)
            }

            val detail = detailDeferred.await()
            val passengers = passengersDeferred.await()
            // A failed company lookup yields null. It is used only as a fallback name, so its
            // failure is never reported to the user.
            val companyNameFallback = companyDeferred.await().getOrNull()?.companyName

            // Only a detail failure shows the error toast.
            detail.onSuccess { bindDetail(it, companyNameFallback) }
                .onFailure {
                    AppToast.show(this@TripDetailActivity, ToastStyle.Error, getString(R.string.trips_load_failed))
                    // Still show the driver's company when the trip detail could not be loaded.
                    companyNameFallback?.takeIf { it.isNotBlank() }?.let { name ->
                        binding.textCompany.text = name
                        binding.textCompany.contentDescription = getString(R.string.trip_detail_company_content_desc, name)
                    }
                }
            // A failed passenger fetch is not reported, and the passenger list and timeline keep
            // their previous contents.
            passengers.onSuccess { arr ->
                val rows = ArrayList<TripPassengerRow>()
                for (i in 0 until arr.length()) {
                    // Array entries that are not JSON objects are skipped rather than failing the
                    // whole list.
                    arr.optJSONObject(i)?.let { rows.add(TripPassengerRow.fromJson(it)) }
                }
                withContext(Dispatchers.Main) {
                    lastPassengers = rows
                    passengerAdapter.submit(rows)
                    updatePassengersUi()
                    refreshTimeline()
                }
            }

            // Reached after all three results are handled, whether or not any request failed.
            hideChromeLoading()
        }
    }

    private fun bindDetail(detail: JSONObject, companyFallback: String?) {
        lastDetail = detail
        val travelRoute = detail.optJSONObject("travelRoute")
        // Prefers originLabel and falls back to travelRoute.origin when the label is blank or
        // absent.
        val origin = detail.optString("originLabel", "")
            .ifBlank { travelRoute?.optString("origin").orEmpty() }
        val destination = travelRoute?.optString("destination").orEmpty()
        // For example, origin "A" with destination "B" gives "A — B", while origin "A" with no
        // destination gives just "A". If both are blank, the title and route text keep their
        // earlier values.
        val routeLine = listOf(origin, destination)
            .filter { it.isNotBlank() }
            .joinToString(" — ")
        if (routeLine.isNotBlank()) {
            setChromeTitle(routeLine)
            binding.textRoute.text = routeLine
        }

        binding.textReadableId.text = getString(
            R.string.trip_detail_readable_id,
            detail.optString("readableId", tripIdPreview(detail)),
        )

        // Resolution order is the route's company name, then the company fetched separately, then
        // a localized "unknown" string, so the field is never left blank.
        val companyName = travelRoute?.optJSONObject("company")?.optString("name").orEmpty()
            .ifBlank { companyFallback.orEmpty() }
            .ifBlank { getString(R.string.trip_detail_company_unknown) }
        binding.textCompany.text = companyName
        binding.textCompany.contentDescription = getString(R.string.trip_detail_company_content_desc, companyName)

        val settings = AppSettings.read(this)
        // Resolution order is driverName from the trip, then the stored full name, then the
        // username. The view is hidden if all of them are blank.
        val driverDisplay = detail.optString("driverName", "").trim()
            .ifBlank { settings.fullName.ifBlank { settings.username } }
        binding.textDriver.text = driverDisplay
        binding.textDriver.isVisible = driverDisplay.isNotBlank()

        val started = detail.optString("startedAt", "")
        binding.textDateBadge.text = DriverTripLabels.formatTripListDate(this, started)
        // With no start time the date badge is hidden instead of showing an empty or unparsed
        // value.
        binding.textDateBadge.isVisible = started.isNotBlank()

        bindStatusBadge(
            status = detail.optString("status", ""),
            phase = detail.optString("phase", ""),
            endedAt = detail.optString("endedAt", ""),
        )

        // A missing seats array is treated as empty, which shows the "seat map unavailable"
        // message.
        bindSeatSchema(detail.optJSONArray("seats") ?: JSONArray())
        // Rebuilds the timeline now that start, end and boarding estimate are available, even if
        // passengers have not arrived yet.
        refreshTimeline()
    }

    /**
     * Builds a new TextView with the textStatus id on each call, styles it from status, phase and
     * end time, and hands it to the chrome as its trailing view.
     */
    private fun bindStatusBadge(status: String, phase: String, endedAt: String) {
        val badge = TextView(this).apply {
            id = R.id.textStatus
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }
        DriverStatusBadge.apply(badge, this, status, phase, endedAt)
        setChromeTrailingView(badge)
    }

    private fun bindSeatSchema(seats: JSONArray) {
        // Clearing first means a repeated bind shows one grid instead of stacking them.
        binding.seatMapContainer.removeAllViews()
        val seatRows = SeatMapCell.parseAll(seats)
        // If no seat rows are parsed, the panel is hidden and the unavailable text is shown
        // instead.
        if (seatRows.isEmpty()) {
            binding.textSeatMapUnavailable.visibility = android.view.View.VISIBLE
            binding.seatMapPanel.visibility = android.view.View.GONE
            return
        }
        binding.textSeatMapUnavailable.visibility = android.view.View.GONE
        binding.seatMapPanel.visibility = android.view.View.VISIBLE
        val grid = SeatMapGridTable(this, seatRows, emptySet()).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL,
            )
        }
        binding.seatMapContainer.addView(grid)
    }

    private fun refreshTimeline() {
        // With a bound detail, the timeline also uses the trip's start, end and boarding estimate.
        // Otherwise, before the detail arrives or after it fails, it is built from passengers
        // alone.
        val events = lastDetail?.let { detail ->
            PassengerTimelineBuilder.build(
                detail.optString("startedAt", ""),
                detail.optString("endedAt", ""),
                detail.optJSONObject("boardingEstimate"),
                lastPassengers,
            )
        } ?: PassengerTimelineBuilder.build(lastPassengers)
        timelineAdapter.submit(events)
        // The empty message and the list are toggled as opposites, so exactly one of them is
        // visible.
        binding.textTimelineEmpty.visibility =
            if (events.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        binding.recyclerTimeline.visibility =
            if (events.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    }

    private fun updatePassengersUi() {
        // The count is taken from the adapter, so it reflects exactly the rows that were
        // submitted.
        val count = passengerAdapter.count()
        binding.textPassengersCount.text = getString(R.string.passengers_total_label, count)
        if (count == 0) {
            binding.textPassengersEmpty.visibility = android.view.View.VISIBLE
            binding.recyclerPassengers.visibility = android.view.View.GONE
        } else {
            binding.textPassengersEmpty.visibility = android.view.View.GONE
            binding.recyclerPassengers.visibility = android.view.View.VISIBLE
        }
    }

    private fun tripIdPreview(detail: JSONObject): String {
        val id = detail.optString("id", "")
        // For example, id "abcdef1234" gives "abcdef12", and an empty or absent id gives "—".
        return id.take(READABLE_ID_PREVIEW_LENGTH).ifBlank { "—" }
    }

    companion object {
        /**
         * Intent extra key under which callers must pass the trip id. Without it, onCreate
         * finishes immediately.
         */
        const val EXTRA_TRIP_ID = "trip_id"
        private const val READABLE_ID_PREVIEW_LENGTH = 8
    }
}
