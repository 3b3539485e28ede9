/*
 * Robolectric tests that run the driver app against the stub backend from BackendTest, with one
 * test per job. Each test sets up backend state, drives an activity or an app singleton, and then
 * asserts on views, stored settings or the requests the backend recorded. The jobs covered are the
 * maintenance redirect and Retry, the network badge, hub events, crash and app-start reporting,
 * effective settings, event de-duplication and API URL building. Several objects are process-wide
 * (NetworkStatusMonitor, ChatMessageBus, DriverNotificationManager, MaintenanceModeController,
 * TripAlertLog), so tests reset, unregister or filter them. Work that finishes asynchronously is
 * waited for with waitUntil before any assertion.
 */
package com.sysanex.driverapp

import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.sysanex.driverapp.diagnostics.AppStartReporter
import com.sysanex.driverapp.diagnostics.CrashReporter
import com.sysanex.driverapp.location.GpsUploadIntervals
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.driverapp.network.NetworkStatusMonitor
import com.sysanex.driverapp.realtime.ChatLiveMessage
import com.sysanex.driverapp.realtime.ChatMessageBus
import com.sysanex.driverapp.realtime.DriverMercureActionDispatcher
import com.sysanex.driverapp.realtime.DriverMercureEventRouter
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.MercurePresenter
import com.sysanex.driverapp.realtime.TripAlertLog
import com.sysanex.driverapp.settings.ApiUrlBuilder
import com.sysanex.driverapp.settings.DriverAppMode
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.driverapp.ui.auth.ForgotPasswordActivity
import com.sysanex.driverapp.ui.maintenance.MaintenanceActivity
import com.sysanex.driverapp.ui.routes.RoutesBrowseActivity
import com.sysanex.driverapp.ui.settings.DriverPreferencesActivity
import com.sysanex.driverapp.ui.settings.SettingsActivity
import com.sysanex.driverapp.ui.splash.SplashActivity
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** J3, J8, J21, J22, J23: maintenance, the network badge, live events, diagnostics, effective settings. */
@RunWith(RobolectricTestRunner::class)
class LiveAndDiagnosticsTest : BackendTest() {

    /**
     * Reads the title extra of every notification the shadowed NotificationManager has posted; a
     * notification without a title yields null, which is why the list holds String?.
     */
    private fun notificationTitles(): List<String?> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun `J3 a maintenance 503 opens the maintenance screen, and Retry returns to Splash once it is over`() {
        // A session is needed first so that the routes screen makes a backend call at all.
        logIn()
        // Maintenance is switched on before the routes screen is built, so its first request meets
        // the maintenance answer and the screen starts MaintenanceActivity instead of showing
        // routes.
        backend.setMaintenance(true, "Back at noon")
        Robolectric.buildActivity(RoutesBrowseActivity::class.java).setup()
        val next = nextStarted()
        assertTrue(next.opens<MaintenanceActivity>())

        // The captured intent is passed to the maintenance screen so that the message extra it
        // carries reaches the text view.
        val screen = Robolectric.buildActivity(MaintenanceActivity::class.java, next).setup().get()
        assertEquals("Back at noon", screen.findViewById<TextView>(R.id.textMaintenanceMessage).text.toString())
        val retry = screen.findViewById<View>(R.id.buttonRetry)
        retry.performClick()
        // The first Retry happens while maintenance is still on, so the test waits until one
        // bootstrap call was made and the button is enabled again; the screen must stay open.
        waitUntil { backend.requests("GET", "/api/driver/bootstrap").size == 1 && retry.isEnabled }
        assertFalse(screen.isFinishing)

        // Once maintenance is off, the second Retry starts Splash, and the shared controller state
        // must no longer report active.
        backend.setMaintenance(false)
        retry.performClick()
        assertTrue(nextStarted().opens<SplashActivity>())
        assertFalse(MaintenanceModeController.state.value.active)
    }

    @Test
    fun `J8 the badge follows the network between online and offline`() {
        // Activities of earlier tests in this JVM were never stopped; the shared monitor would
        // otherwise not register with this test's ConnectivityManager.
        (NetworkStatusMonitor::class.java.getDeclaredField("startedActivities")
            .apply { isAccessible = true }.get(NetworkStatusMonitor) as MutableSet<*>).clear()
        // The connectivity manager and the active network come from Robolectric's shadow; the !!
        // fails the test at once if no network is active.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork!!
        // caps builds Wi-Fi capabilities with INTERNET and adds VALIDATED only when asked, so a
        // validated network can be paired with online and an unvalidated one with offline.
        fun caps(validated: Boolean) = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            if (validated) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(cm).setNetworkCapabilities(network, caps(validated = true))

        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        val badge = screen.findViewById<TextView>(R.id.networkStatusBadge)
        // Lets the main looper run, so the monitor's first state reaches the badge before the
        // online check.
        idle()
        assertEquals(app.getString(R.string.network_online), badge.text.toString())

        // The stored capabilities are downgraded before onLost is fired, so anything the monitor
        // reads back during the callback is also unvalidated.
        shadowOf(cm).setNetworkCapabilities(network, caps(validated = false))
        // Robolectric does not fire network callbacks on its own, so the test invokes every
        // registered callback directly.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        waitUntil { badge.text.toString() == app.getString(R.string.network_offline) }

        // The stored capabilities stay unvalidated here, and only the callback argument carries
        // the validated ones.
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(network, caps(validated = true)) }
        waitUntil { badge.text.toString() == app.getString(R.string.network_online) }
    }

    @Test
    fun `J21 events at the hub reach the chat bus, refetch the settings and post notifications`() {
        logIn()
        // A copy-on-write list is used because the listener may add to it from another thread
        // while waitUntil reads it.
        val chat = CopyOnWriteArrayList<ChatLiveMessage>()
        val listener: (ChatLiveMessage) -> Unit = { chat += it }
        // The listener is registered before the hub connection starts, and it is removed in
        // finally because the bus is process-wide and would otherwise keep feeding this list in
        // later tests.
        ChatMessageBus.addListener(listener)
        try {
            DriverNotificationManager.start(app)
            // Waits for exactly one hub subscription, so the three events below are published only
            // after the app is listening.
            waitUntil { backend.subscriberCount == 1 }

            backend.sendMessageAs("dispatcher", "cv-1", "Pick up at gate 3")
            // The mode reaching DEV together with exactly one settings GET shows that the app
            // refetched its settings once in reaction; a second refetch would fail the count.
            backend.updateSettings(JSONObject().put("driverAppMode", "dev"))
            // The driver-topic event asks for notification presentation, so its title must show up
            // among the posted notifications.
            backend.publish(backend.driverTopic(), JSONObject()
                .put("type", "dispatch_note").put("title", "Gate change").put("body", "Use gate 4")
                .put("presentation", "notification"))

            waitUntil { chat.any { it.conversationId == "cv-1" && it.body == "Pick up at gate 3" } }
            waitUntil { AppSettings.getDriverAppMode(app) == DriverAppMode.DEV }
            assertEquals(1, backend.requests("GET", "/api/me/settings").size)
            waitUntil { "Gate change" in notificationTitles() }
        } finally {
            ChatMessageBus.removeListener(listener)
        }
    }

    @Test
    fun `J21 a seat update at the hub reloads the passengers on the trip screen`() {
        // Logs in as the second driver with trip t-200 stored as active, so the trip screen loads
        // that trip.
        logIn("driver2")
        AppSettings.setActiveTripMeta(app, "t-200", "Pasay - Batangas", "r-2")
        Robolectric.buildActivity(DriverTripActivity::class.java).setup()
        // The trip screen opens the live stream once the trip is loaded; it loads the passengers
        // on create and on resume.
        val passengers = "/api/trips/t-200/trip-passengers"
        // Waits for the live subscription and for both passenger loads, from create and from
        // resume, before clearing, so that any later passenger request can only come from the
        // published event.
        waitUntil { backend.subscriberCount == 1 && backend.requests("GET", passengers).size == 2 }
        backend.clearRequests()

        // A seat update on the trip's own topic must cause a fresh passenger GET.
        backend.publish(backend.tripTopic("t-200"), JSONObject().put("type", "trip_seats_updated").put("tripId", "t-200"))
        waitUntil { backend.requests("GET", passengers).isNotEmpty() }
    }

    @Test
    fun `J22 the app-start report and a recorded crash reach the backend`() {
        val crash = IllegalStateException("brake sensor lost")
        // An updated install: the report carries the version installed when it crashed.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.68.0"
        // Calls the installed default handler directly with the current thread instead of
        // throwing, so the test thread survives and the crash is only recorded.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        // The crash reaches the backend after this call alone, so this run delivers both the start
        // report and the pending crash; single() asserts exactly one crash was sent.
        runBlocking { AppStartReporter.reportUntilSuccess(app) }
        assertTrue(backend.appStarts.any { it.optString("appVersion") == "0.67.0-debug" })
        val sent = backend.crashes.single()
        assertEquals(IllegalStateException::class.java.name, sent.getString("exceptionClass"))
        assertEquals("brake sensor lost", sent.getString("message"))
        assertEquals("0.68.0", sent.getString("appVersion"))
        // An uploaded report is removed: the next flush sends nothing.
        runBlocking { CrashReporter.flushPending(app) }
        assertEquals(1, backend.requests("POST", "/api/driver/crashes").size)
    }

    @Test
    fun `J23 effective settings set GPS intervals, driver preferences and which Settings rows show`() {
        logIn()
        // Intervals are given in seconds; 15 and 90 are expected back as 15_000 and 90_000
        // milliseconds, in the order GpsUploadIntervals takes them.
        backend.updateSettings(JSONObject("""{"driverAppMode":"dev","gpsSignalIntervalSeconds":15,
            "driverGpsSignalIntervalSeconds":90,"driver":{"soundsEnabled":false}}"""))
        // getOrThrow turns a failed refresh into this test's error instead of a confusing mismatch
        // further down.
        runBlocking { EffectiveSettingsSync.refresh(app) }.getOrThrow()
        assertEquals(GpsUploadIntervals(15_000, 90_000), AppSettings.getGpsUploadIntervals(app))
        val prefs = Robolectric.buildActivity(DriverPreferencesActivity::class.java).setup().get()
        // soundsEnabled false unchecks the sounds switch, while vibration, absent from the
        // settings, stays checked.
        assertFalse(prefs.findViewById<View>(R.id.rowSounds).findViewById<CompoundButton>(R.id.settingsSwitch).isChecked)
        assertTrue(prefs.findViewById<View>(R.id.rowVibration).findViewById<CompoundButton>(R.id.settingsSwitch).isChecked)

        // The controller is kept so the same screen can be paused and resumed after the mode
        // changes.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val systemStatus = settings.get().findViewById<View>(R.id.rowSystemStatus)
        val localTrips = settings.get().findViewById<View>(R.id.rowLocalTripStorage)
        // In dev mode both the system status row and the local trip storage row are shown.
        assertEquals(View.VISIBLE, systemStatus.visibility)
        assertEquals(View.VISIBLE, localTrips.visibility)

        backend.updateSettings(JSONObject().put("driverAppMode", "prod"))
        runBlocking { EffectiveSettingsSync.refresh(app) }.getOrThrow()
        // The views were looked up before the refresh, so this checks that the same screen hides
        // both rows on resume for prod, without being rebuilt.
        settings.pause().resume()
        assertEquals(View.GONE, systemStatus.visibility)
        assertEquals(View.GONE, localTrips.visibility)
    }

    @Test
    fun `the event router drops repeated notification and announcement ids, and clears only its own completed trip`() {
        // The router is built directly on an IO scope with a presenter that only records titles,
        // so nothing goes through a hub connection.
        val scope = CoroutineScope(Dispatchers.IO)
        val shown = mutableListOf<String>()
        val router = DriverMercureEventRouter(
            scope,
            MercurePresenter({ _, title, _, _, _ -> shown += title }, DriverMercureActionDispatcher(app, scope)),
        )
        // Builds a flat JSON object from string pairs.
        fun event(vararg fields: Pair<String, String>) = JSONObject(fields.toMap())

        // The same notificationId twice yields one shown title, and the new id n-42 is shown; the
        // list keeps the order of arrival.
        router.handle(app, event("type" to "driver_reminder", "notificationId" to "n-41", "title" to "Fuel up"))
        router.handle(app, event("type" to "driver_reminder", "notificationId" to "n-41", "title" to "Fuel up"))
        router.handle(app, event("type" to "driver_reminder", "notificationId" to "n-42", "title" to "Check tyres"))
        assertEquals(listOf("Fuel up", "Check tyres"), shown)

        // Two announcements with the same announcementId must land in TripAlertLog once; the count
        // is by title because the log is process-wide.
        repeat(2) {
            router.handle(app, event("type" to "platform_announcement", "announcementId" to "a-7", "title" to "Road closed", "body" to "EDSA"))
        }
        assertEquals(1, TripAlertLog.snapshot().count { it.title == "Road closed" })

        // A completed phase for another trip (t-8) leaves the active trip t-7 in place, and only
        // t-7's own completion clears the stored trip id.
        AppSettings.setActiveTripMeta(app, "t-7", "Cubao - Baguio", "r-1")
        router.handle(app, event("type" to "trip_phase_changed", "tripId" to "t-8", "phase" to "completed"))
        assertEquals("t-7", AppSettings.read(app).tripId)
        router.handle(app, event("type" to "trip_phase_changed", "tripId" to "t-7", "phase" to "completed"))
        assertEquals("", AppSettings.read(app).tripId)
    }

    @Test
    fun `a stored 127_0_0_1 base URL is kept with its api prefix, a blank one falls back, an api host drops the prefix`() {
        // The stored base URL is the stub backend's address, kept exactly as set.
        assertEquals(backend.baseUrl, AppSettings.read(app).apiBaseUrl)
        // For that base the /api prefix of the path is kept.
        assertEquals("${backend.baseUrl}/api/me", ApiUrlBuilder.build(backend.baseUrl, "/api/me"))
        // For a host named api. the /api prefix is dropped, so /api/me becomes /me.
        assertEquals("https://api.transit.example/me", ApiUrlBuilder.build("https://api.transit.example", "/api/me"))
        // A base made only of a space counts as blank and reads back as the default api host.
        AppSettings.setApiBaseUrl(app, " ")
        assertEquals("https://api.transit.example", AppSettings.read(app).apiBaseUrl)
    }
}
