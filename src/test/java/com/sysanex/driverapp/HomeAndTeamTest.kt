package com.sysanex.driverapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.ui.qr.QrScanActivity
import com.sysanex.driverapp.realtime.ChatMessageBus
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.trip.ActiveTripReconciler
import com.sysanex.driverapp.ui.activity.ActivityLogActivity
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.driverapp.ui.map.MapBrowseActivity
import com.sysanex.driverapp.ui.settings.SettingsActivity
import com.sysanex.driverapp.ui.stats.StatsActivity
import com.sysanex.driverapp.ui.team.TeamActivity
import com.sysanex.driverapp.ui.team.TeamChatActivity
import com.sysanex.driverapp.ui.trips.MyTripsActivity
import com.sysanex.driverapp.ui.trips.TripDetailActivity
import com.sysanex.network.SysanexApi
import java.time.Clock
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** J7 home, J24 my trips, J25 team and chat, J26 stats, J27 fleet map. */
@RunWith(RobolectricTestRunner::class)
class HomeAndTeamTest : BackendTest() {

    private inline fun <reified T : Activity> open(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The row the list shows for adapter position [i], scrolled into view. */
    private fun RecyclerView.row(i: Int): View {
        scrollToPosition(i)
        waitUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun RecyclerView.count() = adapter!!.itemCount

    /** A fresh fix, as LocationTrackingService stores it. */
    private fun storeFix(lat: Double, lng: Double) = runBlocking {
        app.database.locationDao().insert(LocationEntity(lat = lat, lng = lng, speed = 0f, timestamp = System.currentTimeMillis()))
    }

    /** Home with GPS tracking on, as the running LocationTrackingService leaves it. */
    private fun openHome(): MainActivity {
        AppSettings.setTrackingEnabled(app, true)
        return open<MainActivity>()
    }

    private fun startTripOnServer(): String = runBlocking {
        SysanexApi.shared.startTrip(backend.baseUrl, AppSettings.read(app).bearerToken, "r-1", "ss-12").getOrThrow()
    }

    private fun drainStarted() {
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun `J7 home tiles open their screens`() {
        logIn()
        val home = openHome()
        drainStarted()
        for ((tile, screen) in listOf(
            R.id.tileStartTrip to StartTripActivity::class.java,
            R.id.tileBrowseMap to MapBrowseActivity::class.java,
            R.id.tileMyTrips to MyTripsActivity::class.java,
            R.id.tileScanQr to QrScanActivity::class.java,
            R.id.tileTeam to TeamActivity::class.java,
            R.id.tileStats to StatsActivity::class.java,
            R.id.tileActivityLog to ActivityLogActivity::class.java,
            R.id.tileSettings to SettingsActivity::class.java,
        )) {
            home.findViewById<View>(tile).performClick()
            assertEquals(screen.name, nextStarted().component?.className)
        }
    }

    @Test
    fun `J7 home asks for a denied location permission once, not again when the dialog closing resumes it`() {
        logIn()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val asked = shadowOf(home.get()).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        home.pause().resume()
        assertSame(asked, shadowOf(home.get()).lastRequestedPermission)
    }

    @Test
    fun `J7 the GPS card names the place of the latest fix and the presence editor saves`() {
        logIn()
        storeFix(14.6197, 121.0530)
        val home = openHome()
        waitUntil { home.text(R.id.textResolvedArea) == "Socorro, Quezon City" && home.text(R.id.textCurrentStatus) == "Online" }

        home.findViewById<View>(R.id.layoutStatusRow).performClick()
        home.findViewById<View>(R.id.chipAway).performClick()
        home.findViewById<EditText>(R.id.editStatusMessage).setText(" Lunch break ")
        home.findViewById<View>(R.id.buttonSaveStatus).performClick()
        waitUntil { home.text(R.id.textCurrentStatus) == "Away" }
        assertEquals("away", backend.user("driver").presence)
        assertEquals("Lunch break", backend.user("driver").presenceDescription)
        assertEquals(View.GONE, home.findViewById<View>(R.id.layoutStatusEditor).visibility)
    }

    @Test
    fun `J7 the active-trip card opens the trip and closes it on the server`() {
        logIn()
        val tripId = startTripOnServer()
        val home = openHome()
        val card = home.findViewById<View>(R.id.cardActiveTrip)
        waitUntil { card.visibility == View.VISIBLE }
        assertTrue(home.text(R.id.textActiveTripRoute).contains("Cubao — Baguio"))
        drainStarted()

        home.findViewById<View>(R.id.buttonOpenActiveTrip).performClick()
        val trip = nextStarted()
        assertTrue(trip.opens<DriverTripActivity>())

        home.findViewById<View>(R.id.buttonCloseActiveTrip).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { card.visibility == View.GONE }
        assertEquals("completed", backend.trips.single { it.id == tripId }.phase)
        assertFalse(AppSettings.hasActiveTrip(app))
    }

    @Test
    fun `J24 my trips opens a completed trip with seat map, passengers and timeline`() {
        logIn()
        val trips = open<MyTripsActivity>()
        val list = trips.findViewById<RecyclerView>(R.id.recyclerTrips)
        waitUntil { list.count() == 1 }
        assertEquals("Cubao — Baguio", list.row(0).text(R.id.textRoute))
        list.row(0).performClick()
        val next = nextStarted()
        assertTrue(next.opens<TripDetailActivity>())

        val detail = open<TripDetailActivity>(next)
        waitUntil { detail.text(R.id.textPassengersCount) == app.getString(R.string.passengers_total_label, 2) }
        assertEquals("Cubao — Baguio", detail.text(R.id.textRoute))
        assertTrue(detail.text(R.id.textReadableId).contains("TR-100"))
        assertEquals("Dante Reyes", detail.text(R.id.textDriver))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.seatMapPanel).visibility)
        assertEquals(1, detail.findViewById<ViewGroup>(R.id.seatMapContainer).childCount)
        assertTrue(detail.findViewById<RecyclerView>(R.id.recyclerTimeline).count() > 0)

        // The passenger's details open read-only.
        detail.findViewById<RecyclerView>(R.id.recyclerPassengers).row(0).performClick()
        idle()
        assertTrue(latestDialog().findViewById<TextView>(android.R.id.message)!!.text.contains("Lito Garcia"))
    }

    @Test
    fun `J25 team list counts unread messages and opens the chat - history, a failed send retried, a live message, read marks`() {
        logIn()
        DriverNotificationManager.start(app)
        val teamScreen = Robolectric.buildActivity(TeamActivity::class.java).setup()
        val team = teamScreen.get()
        val members = team.findViewById<RecyclerView>(R.id.recyclerTeam)
        waitUntil { members.count() == 2 }
        assertTrue(team.text(R.id.textCompanyContact).startsWith("Northline Transit"))
        fun dispatcher() = (0 until 2).map { members.row(it) }.single { it.text(R.id.textName) == "Maria Santos" }
        fun unread() = dispatcher().findViewById<TextView>(R.id.textUnread).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
        // The seeded conversation holds two messages from the dispatcher that the driver has not read.
        waitUntil { unread() == "2" }
        assertEquals("Dispatch desk", dispatcher().text(R.id.textPresence))
        dispatcher().performClick()
        teamScreen.pause()
        val next = nextStarted()
        assertTrue(next.opens<TeamChatActivity>())

        val screen = Robolectric.buildActivity(TeamChatActivity::class.java, next).setup()
        val chat = screen.get()
        val messages = chat.findViewById<RecyclerView>(R.id.recyclerMessages)
        val reads = { backend.requests("PATCH", "/api/conversations/cv-1/read").size }
        waitUntil { messages.count() == 3 && reads() == 1 }
        assertEquals("Thanks. Road works near Tarlac, expect delays.", messages.row(2).text(R.id.textBody))

        fun send(body: String) {
            chat.findViewById<EditText>(R.id.editMessage).setText(body)
            chat.findViewById<View>(R.id.buttonSend).performClick()
        }
        fun meta(i: Int) = messages.row(i).text(R.id.textMeta)
        backend.failNext("POST", "/api/conversations/", 500, "error.internal")
        send("Leaving Cubao now")
        waitUntil { meta(3).endsWith("not sent, tap to retry") }
        send("Traffic at Balintawak")
        waitUntil { meta(4).endsWith("· sent") }
        messages.row(3).performClick()
        waitUntil { meta(3).endsWith("· sent") }
        val bodies = { backend.messages.filter { it.conversationId == "cv-1" }.map { it.body } }
        assertEquals(1, bodies().count { it == "Leaving Cubao now" })
        assertEquals(1, bodies().count { it == "Traffic at Balintawak" })

        waitUntil { DriverNotificationManager.isLiveConnected() }
        backend.sendMessageAs("dispatcher", "cv-1", "Noted, drive safe")
        waitUntil { messages.count() == 6 && reads() == 2 }
        assertEquals("Noted, drive safe", messages.row(5).text(R.id.textBody))
        assertEquals(6, bodies().size)
        // Leaving the chat gives the live messages back to notifications.
        screen.pause().stop()
        assertEquals(null, ChatMessageBus.getActiveConversationId())

        // Back on Team the read chat has no count; a message arriving while Team is shown counts at once.
        teamScreen.resume()
        waitUntil { unread() == "" }
        backend.sendMessageAs("dispatcher", "cv-1", "Call me at the depot")
        waitUntil { unread() == "1" }
    }

    @Test
    fun `J26 stats show the figures of the period picked`() {
        logIn()
        val stats = open<StatsActivity>()
        val cards = stats.findViewById<RecyclerView>(R.id.recyclerStats)
        fun value(i: Int) = cards.row(i).text(R.id.textStatValue)
        // Today: the seeded trip started 30 hours ago.
        waitUntil { cards.count() == 4 }
        assertEquals(listOf("0", "0.0", "0", "0"), (0..3).map { value(it) })

        // At the backend's clock of the seeded trip's start, every period holds it.
        backend.clock = Clock.fixed(backend.trips.single { it.id == "t-100" }.startedAt, ZoneOffset.UTC)
        stats.findViewById<Spinner>(R.id.spinnerPeriod).setSelection(3)
        waitUntil { backend.requests("GET", "/api/driver/stats").any { it.query == "period=quarter" } }
        waitUntil { value(0) == "1" }
        assertEquals(app.getString(R.string.stats_trips), cards.row(0).text(R.id.textStatLabel))
        assertTrue(value(1).matches(Regex("""[1-9]\d*\.\d""")))
        assertEquals(listOf("2", "360"), listOf(value(2), value(3)))
    }

    @Test
    fun `J27 fleet map shows units with coordinates and a tapped marker opens its sheet`() {
        logIn()
        // The driver's own trip has no fix yet: no marker for it, only for driver2's.
        startTripOnServer()
        val screen = open<MapBrowseActivity>()
        val map = screen.findViewById<MapView>(R.id.map)
        waitUntil { map.overlays.any { it is Marker } }
        val marker = map.overlays.filterIsInstance<Marker>().single()
        assertEquals(14.4195, marker.position.latitude, 1e-6)

        tap(map, marker)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Pasay → Batangas", sheet.findViewById<TextView>(R.id.textFleetRoute)!!.text.toString())
        assertEquals("Northline Transit", sheet.findViewById<TextView>(R.id.textFleetCompany)!!.text.toString())
        assertEquals(app.getString(R.string.map_fleet_driver, "Jose Ramos"), sheet.findViewById<TextView>(R.id.textFleetDriver)!!.text.toString())
    }

    // ---- the rules these screens rest on ----

    /**
     * Records the messages of the toasts shown on this screen from now on: the looper's animation
     * clock runs each toast to its end at once.
     */
    private fun Activity.toasts(): List<String> {
        val seen = mutableListOf<String>()
        val onToast = object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                child.findViewById<TextView>(R.id.toastMessage)?.let { seen += it.text.toString() }
                if (child.id == R.id.appToastOverlay) (child as ViewGroup).setOnHierarchyChangeListener(this)
            }
            override fun onChildViewRemoved(parent: View, child: View) = Unit
        }
        findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(onToast)
        findViewById<ViewGroup>(R.id.appToastOverlay)?.setOnHierarchyChangeListener(onToast)
        return seen
    }

    @Test
    fun `home presence - an offline driver is put back online, a refused save keeps the editor open`() {
        logIn()
        runBlocking { SysanexApi.shared.updateDriverStatus(backend.baseUrl, AppSettings.read(app).bearerToken, "offline", null) }
        val home = openHome()
        waitUntil { backend.user("driver").presence == "online" && home.text(R.id.textCurrentStatus) == "Online" }

        home.findViewById<View>(R.id.layoutStatusRow).performClick()
        home.findViewById<View>(R.id.chipAway).performClick()
        backend.failNext("PATCH", "/api/driver/status", 422, "error.invalid_presence")
        val toasts = home.toasts()
        home.findViewById<View>(R.id.buttonSaveStatus).performClick()
        waitUntil { toasts == listOf("error.invalid_presence") }
        assertEquals("online", backend.user("driver").presence)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layoutStatusEditor).visibility)
    }

    @Test
    fun `GPS card - a municipality stands in for a missing city, else the coordinates show`() {
        logIn()
        storeFix(14.1079, 121.1416)
        AppSettings.setTrackingEnabled(app, true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val area = home.get().findViewById<TextView>(R.id.textResolvedArea)
        waitUntil { area.text.toString() == "San Vicente, Santo Tomas" }

        // No place within reach of the next fix, and a failed lookup for the one after.
        storeFix(10.0, 125.0)
        home.pause().resume()
        waitUntil { area.text.toString() == app.getString(R.string.trip_coords, 10.0, 125.0) }
        storeFix(11.0, 124.0)
        backend.failNext("GET", "/api/geo-areas/", 500, "error.internal")
        home.pause().resume()
        waitUntil { area.text.toString() == app.getString(R.string.trip_coords, 11.0, 124.0) }
    }

    @Test
    fun `active trip - a refused end keeps it, closed on this device it stays closed`() {
        logIn()
        val tripId = startTripOnServer()
        val home = openHome()
        val card = home.findViewById<View>(R.id.cardActiveTrip)
        waitUntil { card.visibility == View.VISIBLE }

        backend.failNext("POST", "/api/driver/trips/$tripId/end", 500, "error.internal")
        val toasts = home.toasts()
        home.findViewById<View>(R.id.buttonCloseActiveTrip).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { toasts == listOf("error.internal") }
        assertEquals(View.VISIBLE, card.visibility)
        assertTrue(AppSettings.hasActiveTrip(app))

        home.findViewById<View>(R.id.buttonCloseActiveTrip).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitUntil { card.visibility == View.GONE }
        assertTrue(backend.activeTrip() != null)

        // The server still reports the trip: the reconciling home runs keeps it closed.
        assertEquals(false, runBlocking { ActiveTripReconciler.sync(app) }.getOrThrow())
        assertFalse(AppSettings.hasActiveTrip(app))
        assertEquals(View.GONE, openHome().findViewById<View>(R.id.cardActiveTrip).visibility)
    }

    @Test
    fun `my trips - an active trip does not open the detail`() {
        logIn()
        startTripOnServer()
        val trips = open<MyTripsActivity>()
        val list = trips.findViewById<RecyclerView>(R.id.recyclerTrips)
        waitUntil { list.count() == 2 }
        drainStarted()
        list.row(0).performClick()
        idle()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `team chat - a refused conversation closes the screen with a warning`() {
        logIn()
        backend.failNext("POST", "/api/conversations", 403, "error.team_chat_disabled")
        val intent = Intent(app, TeamChatActivity::class.java)
            .putExtra(TeamChatActivity.EXTRA_PEER_USER_ID, "u-3")
            .putExtra(TeamChatActivity.EXTRA_COMPANY_ID, "c-1")
        // Frames then wait for the clock, so the toast outlives the idling that brings the refusal
        // in, which may come while the screen is created.
        ShadowChoreographer.setPaused(true)
        val screen = Robolectric.buildActivity(TeamChatActivity::class.java, intent).setup().get()
        waitUntil { screen.isFinishing }
        assertEquals(app.getString(R.string.team_chat_disabled), screen.text(R.id.toastMessage))
    }

    @Test
    fun `fleet map - a failed load offers a retry that loads the markers`() {
        logIn()
        backend.failNext("GET", "/api/trips", 500, "error.internal")
        val screen = open<MapBrowseActivity>()
        val retry = screen.findViewById<View>(R.id.buttonMapRetry)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.map_load_failed), screen.text(R.id.textMapStatus))
        retry.performClick()
        val map = screen.findViewById<MapView>(R.id.map)
        waitUntil { map.overlays.count { it is Marker } == 1 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mapStatusPanel).visibility)
    }

    /** A single tap on the map where [marker] is drawn. */
    private fun tap(map: MapView, marker: Marker) {
        val bitmap = android.graphics.Bitmap.createBitmap(map.width, map.height, android.graphics.Bitmap.Config.ARGB_8888)
        map.draw(android.graphics.Canvas(bitmap))
        val p = map.projection.toPixels(marker.position, null)
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), p.y.toFloat(), 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x.toFloat(), p.y.toFloat(), 0))
        waitUntil { ShadowDialog.getLatestDialog() is BottomSheetDialog }
    }
}
