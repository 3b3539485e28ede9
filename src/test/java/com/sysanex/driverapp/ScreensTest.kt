/*
 * Robolectric screen tests against the stub backend: routes list and search, activity log paging
 * and filters, the local activity log, settings navigation and preference switches, profile edit
 * and password change, and system status. Each test logs in, opens an activity with open(), acts
 * on its views and waits for asynchronous work. It then checks views, AppSettings, local logs and
 * the requests the backend recorded. devMode() must run before a test relies on rows or screens
 * that the dev app mode shows. Helpers at the top and bottom read text and child views, so
 * assertions stay one line each.
 */
package com.sysanex.driverapp

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.activity.LocalAppActivityLog
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.realtime.MercureReceivedMessageLog
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.driverapp.ui.activity.ActivityLogActivity
import com.sysanex.driverapp.ui.profile.ChangePasswordActivity
import com.sysanex.driverapp.ui.profile.ProfileEditActivity
import com.sysanex.driverapp.ui.routes.RoutesBrowseActivity
import com.sysanex.driverapp.ui.settings.DriverPreferencesActivity
import com.sysanex.driverapp.ui.settings.LocalTripStorageActivity
import com.sysanex.driverapp.ui.settings.SettingsActivity
import com.sysanex.driverapp.ui.settings.SystemStatusActivity
import com.sysanex.network.SysanexApi
import java.text.DateFormat
import java.util.Base64
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J28 routes, J29 activity log, J30 settings, J31 profile and password, J33 system status. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : BackendTest() {

    /**
     * The reified type lets call sites write open<X>(); setup() drives the activity through
     * create, start and resume before it is returned.
     */
    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()

    /**
     * Works for EditText too, since it extends TextView, which is how the profile name field is
     * read.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The value cell of a key/value row of the system status screen. */
    private fun Activity.rowValue(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.statusKvValue).text.toString()

    /**
     * Returns the direct children in index order.
     */
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    /** Switches the backend to the dev app mode and lets the app load it, as a settings sync does. */
    private fun devMode() {
        backend.updateSettings(JSONObject().put("driverAppMode", "dev"))
        // Asserting isSuccess makes a failed sync fail here rather than in a later view check.
        assertTrue(runBlocking { EffectiveSettingsSync.refresh(app) }.isSuccess)
    }

    @Test
    fun `J28 routes list and the search filter`() {
        logIn()
        val screen = open<RoutesBrowseActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerRoutes)
        // The seeded backend has two routes; exactly one routes GET shows that opening the screen
        // fetches them once.
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(1, backend.requests("GET", "/api/driver/trip-routes").size)

        // A stop name finds its route, and the rows show origin, destination and company.
        screen.findViewById<EditText>(R.id.editSearchRoutes).setText("tarlac")
        // Lets the filter apply to the adapter before the count is checked.
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("Cubao", row.findViewById<TextView>(R.id.textOrigin).text.toString())
        assertEquals("Baguio", row.findViewById<TextView>(R.id.textDestination).text.toString())
        assertEquals("Northline Transit", row.findViewById<TextView>(R.id.textCompany).text.toString())

        // A term that matches nothing empties the list and shows the empty text.
        screen.findViewById<EditText>(R.id.editSearchRoutes).setText("davao")
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.textEmpty).visibility)
    }

    @Test
    fun `J29 activity log pages, the local log, date and action filters`() {
        logIn()
        // The local log gets a settings sync entry; the backend one session per login (32 entries with
        // the seeded trip's start and end, more than one page of 30).
        runBlocking {
            EffectiveSettingsSync.refresh(app)
            // Each login through the shared API client opens another backend session, and with it
            // another activity entry.
            repeat(30) { assertTrue(SysanexApi.shared.login(backend.baseUrl, "driver", "driver123").isSuccess) }
        }
        val screen = open<ActivityLogActivity>()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerActivity)
        // Since login: the 30 sessions and the local entry, not the trip of yesterday.
        waitUntil { list.adapter!!.itemCount == 31 }

        // Scrolling far past the end triggers loading of the next page; a request whose query is
        // null counts as not matching.
        list.scrollBy(0, 100_000)
        waitUntil { backend.requests("GET", "/api/driver/activity").any { it.query.orEmpty().contains("page=2") } }
        idle()

        val dates = screen.findViewById<Spinner>(R.id.spinnerDateRange)
        dates.setSelection(1) // all dates
        idle()
        assertEquals(app.getString(R.string.activity_filter_date_all), dates.selectedItem)
        // With all dates selected, yesterday's seeded trip start and end join the 31 entries since
        // login, giving 33.
        waitUntil { list.adapter!!.itemCount == 33 }

        val actions = screen.findViewById<Spinner>(R.id.spinnerActionType)
        val labels = (0 until actions.adapter.count).map { actions.adapter.getItem(it).toString() }
        // Entries are looked up by label text, so the test does not depend on the order of the
        // spinner items; each filter leaves one entry.
        actions.setSelection(labels.indexOf("Trip started"))
        idle()
        assertEquals(1, list.adapter!!.itemCount)
        actions.setSelection(labels.indexOf("Loaded globa"))
        idle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun `J29 the local log keeps every entry, newest first`() {
        logIn()
        runBlocking {
            EffectiveSettingsSync.refresh(app)
            // The next settings GET answers 500, so the second refresh logs a failure after the
            // first one logged success.
            backend.failNext("GET", "/api/me/settings", 500, "error.internal")
            EffectiveSettingsSync.refresh(app)
        }
        // Newest first, so the failure entry comes before the success entry.
        assertEquals(
            listOf("Could not load global config", "Loaded global config"),
            LocalAppActivityLog.snapshot(app).map { it.label },
        )
    }

    @Test
    fun `J30 settings rows open their screens and the preferences switches are saved`() {
        logIn()
        // Dev mode is needed for the local trip storage and system status rows to be present.
        devMode()
        val settings = open<SettingsActivity>()
        // Each row click is checked against the class of the next started activity, one row at a
        // time.
        for ((row, screen) in listOf(
            R.id.rowProfile to ProfileEditActivity::class.java,
            R.id.rowChangePassword to ChangePasswordActivity::class.java,
            R.id.rowDriverPreferences to DriverPreferencesActivity::class.java,
            R.id.rowLocalTripStorage to LocalTripStorageActivity::class.java,
            R.id.rowSystemStatus to SystemStatusActivity::class.java,
        )) {
            settings.findViewById<View>(row).performClick()
            assertEquals(screen.name, nextStarted().component?.className)
        }

        val prefs = open<DriverPreferencesActivity>()
        val rows = listOf(R.id.rowSounds, R.id.rowVibration, R.id.rowLiveAlerts, R.id.rowGpsUpload)
        // Every switch starts checked, and one click turns it off, which must be saved in
        // AppSettings.
        for (row in rows) {
            val switch = prefs.findViewById<View>(row).findViewById<CompoundButton>(R.id.settingsSwitch)
            assertTrue(switch.isChecked)
            switch.performClick()
        }
        assertFalse(AppSettings.getDriverSoundsEnabled(app))
        assertFalse(AppSettings.getDriverVibrationEnabled(app))
        assertFalse(AppSettings.getDriverLiveAlertsEnabled(app))
        assertFalse(AppSettings.getDriverGpsUploadEnabled(app))
        // A later settings sync keeps the driver's own choices.
        runBlocking { EffectiveSettingsSync.refresh(app) }
        val again = open<DriverPreferencesActivity>()
        assertTrue(rows.none { again.findViewById<View>(it).findViewById<CompoundButton>(R.id.settingsSwitch).isChecked })
    }

    @Test
    fun `J31 profile edit saves the name and language at the backend`() {
        logIn()
        val screen = open<ProfileEditActivity>()
        assertEquals("Dante Reyes", screen.text(R.id.editDisplayName))
        screen.findViewById<EditText>(R.id.editDisplayName).setText("Dante M. Reyes")
        // Index 2 is expected to be Tagalog, which is stored as the locale tl.
        screen.findViewById<Spinner>(R.id.spinnerLanguage).setSelection(2) // Tagalog
        screen.findViewById<View>(R.id.buttonSave).performClick()
        // The screen finishing marks the end of the save, after which both the backend user and
        // the local settings hold the new values.
        waitUntil { screen.isFinishing }
        val user = backend.user("driver")
        assertEquals("Dante M. Reyes", user.fullName)
        assertEquals("tl", user.preferredLocale)
        assertEquals("Dante M. Reyes", AppSettings.read(app).fullName)
        assertEquals("tl", AppSettings.getPreferredLocale(app))
    }

    @Test
    fun `J31 change password refuses short and mismatched entries, then changes it`() {
        logIn()
        val screen = open<ChangePasswordActivity>()
        // Fills the three password fields and presses save.
        fun submit(current: String, new: String, confirm: String) {
            screen.findViewById<EditText>(R.id.editCurrentPassword).setText(current)
            screen.findViewById<EditText>(R.id.editNewPassword).setText(new)
            screen.findViewById<EditText>(R.id.editConfirmPassword).setText(confirm)
            screen.findViewById<View>(R.id.buttonSave).performClick()
        }
        // A too-short new password shows the new-password message, and a mismatch shows the
        // mismatch message; neither reaches the backend.
        submit("driver123", "short", "short")
        assertEquals(app.getString(R.string.change_password_new), screen.text(R.id.textError))
        submit("driver123", "longenough1", "longenough2")
        assertEquals(app.getString(R.string.change_password_mismatch), screen.text(R.id.textError))
        assertTrue(backend.requests("POST", "/api/me/change-password").isEmpty())

        // A valid entry is sent once; afterwards only the new password logs in and the old one is
        // refused.
        submit("driver123", "longenough1", "longenough1")
        waitUntil { screen.isFinishing }
        assertEquals(1, backend.requests("POST", "/api/me/change-password").size)
        runBlocking {
            assertTrue(SysanexApi.shared.login(backend.baseUrl, "driver", "longenough1").isSuccess)
            assertTrue(SysanexApi.shared.login(backend.baseUrl, "driver", "driver123").isFailure)
        }
    }

    @Test
    fun `J33 system status shows health, token expiry, topics, received messages and Room figures`() {
        logIn()
        devMode()
        // The received-message log is process-wide, so it is cleared to make only this test's
        // event count.
        MercureReceivedMessageLog.clear()
        runBlocking {
            // One archived trip with one location point is expected to show as 1 trip and 1
            // pending point in the Room rows.
            val archive = LocalTripArchiveRepository(app)
            archive.ensureLocalTrip("t-1", "Cubao — Baguio", "r-1", "in_transit")
            archive.insertLocation(LocationEntity(tripId = "t-1", lat = 14.6, lng = 121.0, speed = 0f, timestamp = 1L))
        }
        DriverNotificationManager.start(app)
        // The screen is opened only after the live connection is up, so the topic and received
        // sections have data.
        waitUntil { DriverNotificationManager.isLiveConnected() && backend.subscriberCount == 1 }

        val screen = open<SystemStatusActivity>()
        // The latency row ends with " ms" once the health check has answered.
        waitUntil { screen.rowValue(R.id.rowHealthLatency).endsWith(" ms") }
        assertEquals("stub-1.0.0", screen.rowValue(R.id.rowBackendVersion))
        val token = AppSettings.read(app).bearerToken
        // The token's middle segment is base64url JSON whose exp is in seconds; it is multiplied
        // by 1000 and formatted MEDIUM/MEDIUM in the default locale to match the row.
        val exp = JSONObject(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).getLong("exp")
        assertEquals(
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(Date(exp * 1000)),
            screen.rowValue(R.id.rowTokenExpiry),
        )
        waitUntil { screen.rowValue(R.id.rowMemoryTrips) == "1" }
        assertEquals("1", screen.rowValue(R.id.rowMemoryPending))

        // The list is passed as the assertion message, so a failure shows which topics were
        // listed.
        val topics = screen.findViewById<ViewGroup>(R.id.containerMercureTopics).children()
            .map { it.findViewById<TextView>(R.id.topicValue).text.toString() }
        assertTrue(topics.toString(), backend.userTopic() in topics && backend.driverTopic() in topics)
        assertEquals(app.getString(R.string.system_status_mercure_topics_count, topics.size), screen.text(R.id.textMercureTopicsCount))

        // An announcement published on the user topic must appear as one received row with its
        // title.
        val event = JSONObject().put("event", "notification").put("type", "platform_announcement")
            .put("id", "an-1").put("title", "Depot closes early").put("body", "Return by 18:00")
        backend.publish(backend.userTopic(), event)
        val received = screen.findViewById<ViewGroup>(R.id.containerMercureReceived)
        waitUntil { received.childCount == 1 }
        assertEquals(app.getString(R.string.system_status_mercure_received_count, 1), screen.text(R.id.textMercureReceivedCount))
        assertEquals("Depot closes early", received.getChildAt(0).findViewById<TextView>(R.id.messageTitle).text.toString())
        received.getChildAt(0).performClick()
        idle()
        // Clicking the row opens a dialog showing the raw event; both sides are reparsed so only
        // the content is compared, not the formatting.
        val raw = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(event.toString(), JSONObject(raw).toString())
        assertEquals(View.VISIBLE, screen.apiCheck().visibility)

        // A backend that answers but reports itself degraded gets no check.
        backend.healthStatus = "degraded"
        val degraded = open<SystemStatusActivity>()
        waitUntil { degraded.rowValue(R.id.rowHealthLatency).endsWith(" ms") }
        assertEquals(View.GONE, degraded.apiCheck().visibility)
    }

    /**
     * Finds the status check view inside the API section header.
     */
    private fun Activity.apiCheck() = findViewById<View>(R.id.headerApi).findViewById<View>(R.id.sectionStatusCheck)
}
