/*
 * Exercises the driver's trip screens end to end under Robolectric, against the backend from
 * BackendTest. It covers starting, viewing, departing, adding and alighting passengers, ending the
 * trip, live alerts and following the backend's active trip. It also checks the plain rules for
 * empty-departure confirmation, alighting errors, the seat map and the stored seat count. Most
 * tests log in and create the trip at the backend with startTripAtBackend; openActiveTrip then
 * adopts it through ActiveTripReconciler and opens DriverTripActivity, waiting until the
 * passengers were fetched and the phase timeline is filled. Views are inspected by walking the
 * view tree for text, and dialogs through ShadowDialog's latest one, so each step waits for its
 * dialog before pressing a button.
 */
package com.sysanex.driverapp

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.data.TripCaptureEntity
import com.sysanex.driverapp.databinding.ItemTripPhaseTimelineBinding
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.driverapp.trip.ActiveTripReconciler
import com.sysanex.driverapp.trip.EmptyDepartureConfirmation
import com.sysanex.driverapp.trip.PassengerAlightingErrors
import com.sysanex.driverapp.trip.SeatMapCell
import com.sysanex.driverapp.trip.SeatMapGridTable
import com.sysanex.driverapp.trip.TripNavigation
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.trip.TripSession
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J9-J16: the trip jobs, from starting a trip to ending it. */
@RunWith(RobolectricTestRunner::class)
class TripJobsTest : BackendTest() {

    /**
     * Depth-first list of every TextView's text under root, visible or not; buttons are included,
     * being TextViews.
     */
    private fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Matches a substring, so a longer text containing it also counts.
     */
    private fun shows(root: View, text: String) = texts(root).any { it.contains(text) }

    /**
     * The cast fails if the latest dialog is missing or is not an AlertDialog, so callers wait for
     * the dialog first.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Starts a trip at the backend as the app does it (another screen or device), returns its id. */
    private fun startTripAtBackend(route: String = "r-1", schema: String = "ss-12"): String {
        val s = AppSettings.read(app)
        return runBlocking { SysanexApi.shared.startTrip(s.apiBaseUrl, s.bearerToken, route, schema) }.getOrThrow()
    }

    /** Adopts the backend's active trip and opens its screen as the Home card does. */
    private fun openActiveTrip(): DriverTripActivity {
        // getOrThrow fails the test if the sync with the backend did not complete.
        runBlocking { ActiveTripReconciler.sync(app) }.getOrThrow()
        val trip = Robolectric.buildActivity(DriverTripActivity::class.java, TripNavigation.createTripIntent(app)).setup().get()
        // The screen counts as ready once the trip's passengers were requested and the timeline
        // has rows; idle then drains the UI work still posted.
        waitUntil { backend.requests("GET", "/api/trips/${trip.tripId}/trip-passengers").isNotEmpty() && phaseRows(trip).isNotEmpty() }
        idle()
        return trip
    }

    /**
     * Binds each child of the timeline layout as a timeline item, in layout order.
     */
    private fun phaseRows(trip: DriverTripActivity) =
        (0 until trip.binding.layoutPhaseTimeline.childCount).map { ItemTripPhaseTimelineBinding.bind(trip.binding.layoutPhaseTimeline.getChildAt(it)) }

    /** The timeline row of the current phase: the one in the primary text colour. */
    private fun currentPhaseRow(trip: DriverTripActivity) =
        phaseRows(trip).single { it.textPhaseTitle.currentTextColor == app.getColor(R.color.driver_text_primary) }

    /**
     * A snackbar is added to the window's view tree, so a text search from the decor view finds
     * it.
     */
    private fun snackbarShows(trip: DriverTripActivity, text: String) = shows(trip.window.decorView, text)

    // ---- J9 ----

    @Test
    fun `J9 a trip started from Start trip opens the trip screen`() {
        logIn()
        // A driver in Manila: the departure time is shown in local time.
        val zone = TimeZone.getDefault()
        // The default zone is Asia/Manila only while the activity is built and is restored in
        // finally, so the departure button is formatted in Manila time and later tests keep the
        // original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Manila"))
        val start = try { Robolectric.buildActivity(StartTripActivity::class.java).setup().get() } finally { TimeZone.setDefault(zone) }
        val routes = start.findViewById<Spinner>(R.id.spinnerRoute)
        val buses = start.findViewById<Spinner>(R.id.spinnerBus)
        // Two routes and two buses must load before selecting; index 1 is the bus with schema
        // ss-18 and 18 seats.
        waitUntil { (routes.adapter?.count ?: 0) == 2 && (buses.adapter?.count ?: 0) == 2 }
        buses.setSelection(1)
        start.findViewById<View>(R.id.buttonStart).performClick()

        // The started intent must open the trip screen with the new trip's id, which is also
        // stored as the active trip, and the start screen finishes.
        val next = nextStarted()
        assertTrue(next.opens<DriverTripActivity>())
        val trip = backend.activeTrip()!!
        assertEquals("r-1", trip.routeId)
        assertEquals("ss-18", trip.seatSchemaId)
        assertEquals(trip.id, next.getStringExtra(TripSession.EXTRA_TRIP_ID))
        assertEquals(trip.id, AppSettings.read(app).tripId)
        assertEquals(18, AppSettings.getActiveTripBusSeatCount(app))
        assertTrue(start.isFinishing)
        // The button's HH:mm is the backend's estimated departure converted to Manila time.
        val departAt = Instant.parse(trip.estimatedDepartAt!!).atZone(ZoneId.of("Asia/Manila"))
        assertEquals(DateTimeFormatter.ofPattern("HH:mm").format(departAt), start.findViewById<TextView>(R.id.buttonPickDepartTime).text.toString())
    }

    @Test
    fun `J9 a second start while a trip is active opens the existing trip`() {
        logIn()
        // A trip already active at the backend makes the start request answer 409; the app opens
        // that trip instead, and the backend still holds one active trip for the driver.
        val existing = startTripAtBackend()
        val start = Robolectric.buildActivity(StartTripActivity::class.java).setup().get()
        waitUntil { (start.findViewById<Spinner>(R.id.spinnerBus).adapter?.count ?: 0) > 0 }
        start.findViewById<View>(R.id.buttonStart).performClick()

        val next = nextStarted()
        assertTrue(next.opens<DriverTripActivity>())
        assertEquals(existing, next.getStringExtra(TripSession.EXTRA_TRIP_ID))
        assertEquals(409, backend.requests("POST", "/api/driver/trips/start").last().status)
        assertEquals(existing, AppSettings.read(app).tripId)
        assertEquals(1, backend.trips.count { it.active && it.driverUserId == backend.userId("driver") })
    }

    // ---- J10 ----

    @Test
    fun `J10 the trip screen shows the trip's phase, route, passengers and elapsed time`() {
        // driver2 already has an active trip in transit at the backend with one passenger on
        // board, so nothing is started here.
        logIn("driver2")
        val trip = openActiveTrip()
        assertEquals("t-200", trip.tripId)
        assertEquals("Pasay — Batangas", trip.supportActionBar?.title)
        waitUntil { trip.binding.textTripPassengers.text.toString() == "1 of 1 on board" }
        assertTrue(shows(trip.binding.recyclerPassengers, "Rosa Lim"))
        val current = currentPhaseRow(trip)
        assertEquals("In transit", current.textPhaseTitle.text.toString())
        // The current phase row's elapsed time looks like minutes and seconds, for example 3:07.
        assertTrue(current.textPhaseClock.text.toString(), current.textPhaseClock.text.matches(Regex("""\d+:\d\d""")))
        // The depart button is hidden once the trip is in transit.
        assertFalse(trip.binding.buttonDepart.isShown)
    }

    // ---- J11 ----

    @Test
    fun `J11 depart asks to confirm an empty departure, then the trip is in transit`() {
        logIn()
        // The backend enables the confirmation and the refresh stores it before the trip opens;
        // with nobody on board, depart must then ask first.
        backend.updateSettings(JSONObject().put("driver", JSONObject().put("enableEmptyDepartureConfirmation", true)))
        runBlocking { EffectiveSettingsSync.refresh(app) }.getOrThrow()
        val id = startTripAtBackend()
        val trip = openActiveTrip()
        assertEquals("Departure", currentPhaseRow(trip).textPhaseTitle.text.toString())

        trip.binding.buttonDepart.performClick()
        idle()
        val confirm = latestAlert()
        assertTrue(shows(confirm.window!!.decorView, app.getString(R.string.empty_departure_confirm_title)))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Confirming sends one depart POST, and the backend, the timeline and the stored phase
        // must all move to in transit.
        waitUntil { backend.activeTrip()?.phase == "in_transit" }
        waitUntil { currentPhaseRow(trip).textPhaseTitle.text.toString() == "In transit" }
        assertEquals(1, backend.requests("POST", "/api/driver/trips/$id/depart").size)
        assertEquals(TripPhase.InTransit, TripPhaseController.readStored(app, id))
    }

    // ---- J12 ----

    /** Opens Add passenger and returns the dialog once its seat map is shown. */
    private fun openAddPassenger(trip: DriverTripActivity): Pair<AlertDialog, SeatMapGridTable> {
        trip.binding.buttonAddPassenger.performClick()
        var seatMap: SeatMapGridTable? = null
        // Polls the latest dialog until a showing one has a seat map in its view tree.
        waitUntil {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            seatMap = dialog?.takeIf { it.isShowing }?.window?.decorView?.let { findSeatMap(it) }
            seatMap != null
        }
        return latestAlert() to seatMap!!
    }

    /**
     * First seat map found depth-first, or null if there is none.
     */
    private fun findSeatMap(v: View): SeatMapGridTable? = when (v) {
        is SeatMapGridTable -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findSeatMap(v.getChildAt(it)) }
        else -> null
    }

    /**
     * A seat cell is the TextView whose text is the slot number; single fails if none or several
     * match.
     */
    private fun seatCell(map: View, slot: Int): TextView = seatCells(map).single { it.text.toString() == "$slot" }

    private fun seatCells(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { seatCells(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun `J12 two passengers are added on two seats, and a taken seat is not offered`() {
        logIn()
        val id = startTripAtBackend()
        val trip = openActiveTrip()

        val (first, map1) = openAddPassenger(trip)
        // The dialog shows the boarding stop and the fare in pesos with two decimals.
        assertTrue(shows(first.window!!.decorView, "Cubao Terminal"))
        assertTrue(shows(first.window!!.decorView, "Fare: ₱650.00"))
        seatCell(map1, 1).performClick()
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !first.isShowing }

        val (second, map2) = openAddPassenger(trip)
        // Seat 1 is now taken, so its cell has no click listener.
        assertFalse(seatCell(map2, 1).hasOnClickListeners())
        seatCell(map2, 2).performClick()
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !second.isShowing }

        // With no stops chosen in the dialog, both passengers board at s-11 and alight at s-14.
        assertEquals(listOf(1, 2), backend.passengers(id).map { it.seatSlotNumber })
        assertEquals(listOf("s-11", "s-11"), backend.passengers(id).map { it.boardingStopId })
        assertEquals(listOf("s-14", "s-14"), backend.passengers(id).map { it.alightingStopId })
        waitUntil { trip.binding.textTripPassengers.text.toString() == "2 of 2 on board" }
    }

    // ---- J13 ----

    private fun alightFirstPassenger(trip: DriverTripActivity) {
        // Tapping the first row opens an action dialog whose positive button is Alight, which
        // opens a yes confirmation.
        val row = trip.binding.recyclerPassengers.getChildAt(0)
        row.performClick()
        idle()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick() // Alight
        idle()
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick() // Yes
    }

    @Test
    fun `J13 a passenger alights with the current fix, and a server refusal shows its message`() {
        logIn()
        val id = startTripAtBackend()
        val s = AppSettings.read(app)
        // A passenger on seat 3 from s-11 to s-13 is added directly at the backend.
        runBlocking { SysanexApi.shared.postPassenger(s.apiBaseUrl, s.bearerToken, id, "r-1", "s-11", "s-13", 3) }.getOrThrow()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 15.4755; longitude = 120.5963; time = System.currentTimeMillis()
        }
        // This last known GPS fix is what the alighting request must report.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val trip = openActiveTrip()
        waitUntil { trip.binding.recyclerPassengers.childCount == 1 }

        // The first alighting POST is refused with 409 already-alighted, and the snackbar must
        // show the mapped text.
        backend.failNext("POST", "/api/trip-passengers/", 409, "error.passenger_already_alighted")
        alightFirstPassenger(trip)
        waitUntil { snackbarShows(trip, app.getString(R.string.passenger_already_alighted)) }

        alightFirstPassenger(trip)
        waitUntil { backend.passengers(id).single().status == "alighted" }
        // The successful request carries the fix's coordinates to within 1e-6 and the passenger's
        // own alighting stop.
        val body = JSONObject(backend.requests("POST", "/api/trip-passengers/").last().body)
        assertEquals(15.4755, body.getDouble("latitude"), 1e-6)
        assertEquals(120.5963, body.getDouble("longitude"), 1e-6)
        assertEquals("s-13", body.getString("alightingStopId"))
        waitUntil { trip.binding.textTripPassengers.text.toString() == "0 of 1 on board" }
    }

    // ---- J14 ----

    @Test
    fun `J14 ending the trip warns of pending photos, ends it and returns to Main with a toast`() {
        logIn()
        val id = startTripAtBackend()
        runBlocking {
            // A pending capture row is enough to bring up the pending-photos warning; its file
            // does not need to exist.
            app.database.tripCaptureDao().insert(TripCaptureEntity(tripId = id, localPath = "/nowhere.jpg", fileSizeBytes = 1, capturedAtMs = 1, capturedAtIso = "2024-01-01T00:00:00Z"))
        }
        val trip = openActiveTrip()
        shadowOf(trip).clickMenuItem(R.id.action_end_trip)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val warning = latestAlert()
        assertTrue(shows(warning.window!!.decorView, app.getString(R.string.end_trip_pending_captures_title)))
        // Accepting the warning ends the trip: the backend phase is completed, no active trip is
        // kept and Main is started.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val next = nextStarted()
        assertTrue(next.opens<MainActivity>())
        assertEquals("completed", backend.trips.single { it.id == id }.phase)
        assertFalse(AppSettings.hasActiveTrip(app))
        // Main is built from the intent it was started with, and its window must show the end-trip
        // success text.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        assertTrue(texts(main.window.decorView).toString(), shows(main.window.decorView, app.getString(R.string.end_trip_success)))
    }

    @Test
    fun `J14 when the end fails the trip can be closed locally, and is not adopted again`() {
        logIn()
        val id = startTripAtBackend()
        val trip = openActiveTrip()
        // The end POST fails once with 500, so the screen offers to close the trip locally as a
        // snackbar action.
        backend.failNext("POST", "/api/driver/trips/$id/end", 500, "error.internal")
        shadowOf(trip).clickMenuItem(R.id.action_end_trip)
        waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val close = app.getString(R.string.home_close_active_trip_local)
        waitUntil { snackbarShows(trip, close) }
        trip.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()

        assertTrue(trip.isFinishing)
        assertFalse(AppSettings.hasActiveTrip(app))
        // A fresh sync must not adopt the trip again, even though the backend still marks it
        // active.
        runBlocking { ActiveTripReconciler.sync(app) }.getOrThrow()
        assertFalse(AppSettings.hasActiveTrip(app))
        assertTrue(backend.activeTrip()!!.active)
    }

    // ---- J15 ----

    @Test
    fun `J15 a live event shows on the trip's live indicator and in the live-updates sheet`() {
        logIn()
        val id = startTripAtBackend()
        val trip = openActiveTrip()
        // Waits for the app to subscribe to live events before publishing, so the event is not
        // missed, and for the toolbar icon to report online.
        waitUntil { backend.subscriberCount > 0 }
        val icon = trip.findViewById<View>(R.id.iconLiveWifiToolbar)
        waitUntil { icon.contentDescription == app.getString(R.string.live_updates_online_content_desc) }

        // A depart reminder for this trip; the alert log records it, and the toolbar badge shows
        // the log's entry count.
        backend.publish(backend.driverTopic(), JSONObject()
            .put("type", "depart_reminder").put("tripId", id).put("presentation", "toast").put("body", "Gate 3 is open"))
        waitUntil { TripAlertLog.snapshot().any { it.body == "Gate 3 is open" } }
        idle()
        val badge = trip.findViewById<TextView>(R.id.badgeLiveAlertsToolbar)
        assertTrue(badge.isShown)
        assertEquals(TripAlertLog.snapshot().size.toString(), badge.text.toString())
        shadowOf(trip).clickMenuItem(R.id.action_live_updates)
        idle()
        // The live-updates sheet lists the alert as its type's title and its body joined by a
        // middle dot.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerAlerts)
        assertTrue(texts(list).toString(), shows(list, "Departure reminder · Gate 3 is open"))
    }

    // ---- J16 ----

    @Test
    fun `J16 the active trip follows the backend`() {
        logIn("driver2")
        // The sync returns true, and the adopted trip's id, label, route, 18-seat count and
        // InTransit phase are all stored.
        assertTrue(runBlocking { ActiveTripReconciler.sync(app) }.getOrThrow())
        val s = AppSettings.read(app)
        assertEquals("t-200", s.tripId)
        assertEquals("Pasay — Batangas", s.activeTripRouteLabel)
        assertEquals("r-2", s.activeTripTravelRouteId)
        assertEquals(18, AppSettings.getActiveTripBusSeatCount(app))
        assertEquals(TripPhase.InTransit, TripPhaseController.readStored(app, "t-200"))

        // Once the backend ends the trip, the next sync clears the local active trip.
        runBlocking { SysanexApi.shared.endTrip(s.apiBaseUrl, s.bearerToken, "t-200") }.getOrThrow()
        assertTrue(runBlocking { ActiveTripReconciler.sync(app) }.getOrThrow())
        assertFalse(AppSettings.hasActiveTrip(app))
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun `empty-departure confirmation asks only when enabled and early or under the expected load`() {
        // A fixed now, so the departure times below are exactly 10 min ahead or behind it.
        val now = Instant.parse("2024-05-01T08:00:00Z")
        fun ask(enabled: Boolean = true, depart: String? = null, onboard: Int = 0, expected: Int? = null) =
            EmptyDepartureConfirmation.shouldConfirm(enabled, now, depart, onboard, expected)
        // Departing 10 min before the planned time asks; 10 min after it does not.
        assertTrue(ask(depart = "2024-05-01T08:10:00Z"))
        assertFalse(ask(depart = "2024-05-01T07:50:00Z"))
        // Two of three expected on board asks, three of three does not, an expectation of 0 does
        // not, and disabled never asks.
        assertTrue(ask(onboard = 2, expected = 3))
        assertFalse(ask(onboard = 3, expected = 3))
        assertFalse(ask(onboard = 0, expected = 0))
        assertFalse(ask(enabled = false, depart = "2024-05-01T08:10:00Z", expected = 3))

        logIn()
        // A false value at the backend must reach the stored setting after a refresh.
        backend.updateSettings(JSONObject().put("driver", JSONObject().put("enableEmptyDepartureConfirmation", false)))
        runBlocking { EffectiveSettingsSync.refresh(app) }.getOrThrow()
        assertFalse(AppSettings.getEnableEmptyDepartureConfirmation(app))
    }

    @Test
    fun `alighting errors map known codes to their text and keep other messages`() {
        // Known error codes map to their own strings, another code keeps the server's message, and
        // null gives the generic failure text.
        fun msg(e: Throwable?) = PassengerAlightingErrors.messageFor(app, e)
        assertEquals(app.getString(R.string.passenger_already_alighted), msg(SysanexHttpException(409, "x", "error.passenger_already_alighted")))
        assertEquals(app.getString(R.string.alighting_trip_not_active), msg(SysanexHttpException(409, "x", "error.trip_not_active")))
        assertEquals("Seat 3 is busy.", msg(SysanexHttpException(409, "Seat 3 is busy.", "error.other")))
        assertEquals(app.getString(R.string.alighting_failed), msg(null))
    }

    @Test
    fun `the seat map offers only free assignable seats`() {
        // A driver cell, then in row 1 seat 1 occupied, seat 2 not assignable and seat 3 free.
        val cells = SeatMapCell.parseAll(JSONArray(listOf(
            JSONObject(mapOf("kind" to "driver", "gridRow" to 0, "gridColumn" to 0)),
            JSONObject(mapOf("kind" to "seat", "slotNumber" to 1, "gridRow" to 1, "gridColumn" to 0, "occupied" to true)),
            JSONObject(mapOf("kind" to "seat", "slotNumber" to 2, "gridRow" to 1, "gridColumn" to 1, "passengerAssignable" to false)),
            JSONObject(mapOf("kind" to "seat", "slotNumber" to 3, "gridRow" to 1, "gridColumn" to 2)),
        )))
        // Even with slots 1 to 3 all in the set passed in, only seat 3 gets a click listener, and
        // clicking it sets selectedSlot to 3.
        val map = SeatMapGridTable(app, cells, setOf(1, 2, 3))
        assertFalse(seatCell(map, 1).hasOnClickListeners())
        assertFalse(seatCell(map, 2).hasOnClickListeners())
        seatCell(map, 3).performClick()
        assertEquals(3, map.selectedSlot)
    }

    @Test
    fun `the stored seat count survives a save of the trip session`() {
        // setActiveTripMeta stores 12 seats; persisting a TripSession built without a seat count
        // must leave that value in place.
        AppSettings.setActiveTripMeta(app, "t-9", "A — B", "r-1", 12)
        TripSession("t-9", "A — B", "r-1").persist(app, TripPhase.InTransit)
        assertEquals(12, AppSettings.getActiveTripBusSeatCount(app))
    }
}
