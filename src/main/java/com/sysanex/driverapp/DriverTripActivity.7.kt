package com.sysanex.driverapp

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.trip.RouteStop
import com.sysanex.driverapp.trip.RouteStopUtils
import com.sysanex.driverapp.trip.SeatMapCell
import com.sysanex.driverapp.trip.SeatMapGridTable
import com.sysanex.driverapp.trip.TripPassengerRow
import com.sysanex.driverapp.ui.common.DriverActivity
import com.sysanex.driverapp.ui.common.DriverDialogHelper
import com.sysanex.network.SysanexApi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.json.JSONObject

class DriverTripActivity : DriverActivity() {

    private lateinit var binding: ActivityTripBinding
    private val api = SysanexApi.shared
    private lateinit var tripId: String
    private var travelRouteId: String = ""

    companion object

    private fun showAddPassengerDialog() {
        val s = AppSettings.read(this)
        // A blank route id means the route cannot be matched below, so the dialog is not built.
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
            for (i in 0 until routes.length()) {
                val o = routes.optJSONObject(i) ?: continue
                // Entries without an id read as "" and are skipped, because travelRouteId is not
                // blank here.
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
            // Stops before any views are built when no seat is free, since nothing could be saved.
            if (freeSlots.isEmpty()) {
                Snackbar.make(binding.root, R.string.no_free_seats, Snackbar.LENGTH_LONG).show()
                return@launch
            }
            // Mutable holders shared by the spinner listeners and the save handler.
            val boardingId = Ref.ObjectRef<String>().apply { element = boardOpts.first().id }
            // Starts on the last alighting choice for the first boarding option. This needs that
            // option to have at least one alighting stop, since last() throws on an empty list.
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
                    textSize = 16f
                    setTypeface(typeface, android.graphics.Typeface.BOLD)
                }
            spinBoard.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        boardingId.element = boardOpts[position].id
                        // A new boarding stop changes which alighting stops are allowed, so the
                        // alighting spinner and fare are rebuilt together.
                        refreshAlightSpinner(alightingId, spinAlight, stops, boardingId, farePreview)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            spinAlight.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        val al = alightList(stops, boardingId)
                        // Guards against a position that falls outside the list alightList returns
                        // for the current boarding stop.
                        if (position in al.indices) {
                            alightingId.element = al[position].id
                        }
                        refreshFarePreview(farePreview, stops, boardingId, alightingId)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            // Fills the alighting spinner and fare preview before the dialog is shown, so neither
            // is blank on first display.
            refreshAlightSpinner(alightingId, spinAlight, stops, boardingId, farePreview)

            val cells = SeatMapCell.parseAll(seats)
            val seatMap =
                SeatMapGridTable(this@DriverTripActivity, cells, freeSlots.toSet()).apply {
                    // Converts 240 dp to pixels. At density 2.0 this gives 480 px.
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
                        ).apply { topMargin = (12 * resources.displayMetrics.density).toInt() }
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
                    // The content keeps its natural height instead of stretching to the dialog,
                    // and scrolls when taller.
                    isFillViewport = false
                    addView(container)
                }
            val dlg =
                DriverDialogHelper.alertBuilder(this@DriverTripActivity)
                    .setTitle(R.string.add_passenger)
                    .setView(scroll)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.save, null)
                    .create()
            dlg.setOnShowListener {
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val al = alightList(stops, boardingId)
                    // selectedItemPosition is -1 when nothing is selected, and lastIndex is -1 for
                    // an empty list. Raising the upper bound to 0 keeps the range valid, because
                    // coerceIn throws when max < min. With an empty list the range is 0..0.
                    val alIdx =
                        spinAlight.selectedItemPosition.coerceIn(0, al.lastIndex.coerceAtLeast(0))
                    // The spinner position is read here rather than alightingId. The stored id is
                    // only the fallback when the boarding stop has no alighting choices.
                    val chosenAlight = if (al.isNotEmpty()) al[alIdx].id else alightingId.element
                    val seat = seatMap.selectedSlot
                    // Checked before launching, so an unselected seat shows a message and keeps
                    // the dialog open.
                    if (seat == null) {
                        Snackbar.make(binding.root, R.string.select_seat_required, Snackbar.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    lifecycleScope.launch {
                        submitPassenger(
                            this@DriverTripActivity,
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

    private fun alightList(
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

    private fun refreshFarePreview(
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

    private fun refreshAlightSpinner(
        alightingId: Ref.ObjectRef<String>,
        spinAlight: Spinner,
        stops: List<RouteStop>,
        boardingId: Ref.ObjectRef<String>,
        farePreview: TextView,
    ) {
        val al = alightList(stops, boardingId)
        // With no alighting choices, the spinner adapter, the stored id and the fare preview are
        // all left unchanged.
        if (al.isEmpty()) return
        // A previous alighting choice is kept if it is still valid for the new boarding stop.
        // Otherwise it falls back to the last entry.
        if (al.none { it.id == alightingId.element }) {
            alightingId.element = al.last().id
        }
        val board = boardingStop(stops, boardingId)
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

}
