/*
 * Robolectric tests for starting the app and for access: the launch through Splash, a splash
 * recreated while it waits, maintenance at start, the app-key gate and key deactivation, login,
 * forgot password, session revocation and logout. launch() and submitLogin() drive the screens,
 * and assertions then check the next started intent, AppSettings, AppKeyStore and the requests the
 * stub backend recorded. Tests that need a session call logIn() first.
 */
package com.sysanex.driverapp

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sysanex.driverapp.security.AppKeyStore
import com.sysanex.driverapp.ui.auth.AppKeyGateActivity
import com.sysanex.driverapp.ui.auth.ForgotPasswordActivity
import com.sysanex.driverapp.ui.main.MainActivity
import com.sysanex.driverapp.ui.maintenance.MaintenanceActivity
import com.sysanex.driverapp.ui.settings.SettingsActivity
import com.sysanex.driverapp.ui.splash.SplashActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1, J2, J4, J5, J6: the start and the access jobs. */
@RunWith(RobolectricTestRunner::class)
class StartAndAccessTest : BackendTest() {

    /**
     * Starts the app as the launcher does, the manifest's launcher activity, and returns the screen
     * it reaches (the README's start command prints it).
     */
    private fun launch(): Intent {
        // The launcher intent must resolve to SplashActivity before the splash is built with it.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(intent.opens<SplashActivity>())
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // Returns the intent the splash started, and prints where it led and which backend was
        // used.
        return nextStarted().also { println("The app reached ${it.component?.className} (backend ${backend.baseUrl})") }
    }

    @Test
    fun `J1 the start reaches the app-key gate`() {
        assertTrue(launch().opens<AppKeyGateActivity>())
    }

    @Test
    fun `J1 a splash recreated while it waits opens the next screen once`() {
        // Not yet drawn, so no frame moves the clock: the splash is still waiting when recreated.
        Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().recreate()
        // Exactly one navigation happens after the recreate.
        assertTrue(nextStarted().opens<AppKeyGateActivity>())
        // Fifty rounds of 50 ms of looper time, with short real sleeps, give any second, delayed
        // navigation time to fire; none may, and bootstrap is requested only once.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, backend.requests("GET", "/api/driver/bootstrap").size)
    }

    @Test
    fun `J1 during maintenance the start reaches the maintenance screen`() {
        backend.setMaintenance(true, "Back at noon")
        val next = launch()
        assertTrue(next.opens<MaintenanceActivity>())
        // The backend's maintenance message is passed to the maintenance screen as the
        // maintenance_message extra.
        assertEquals("Back at noon", next.getStringExtra("maintenance_message"))
    }

    @Test
    fun `J2 the gate refuses an empty key, then a key the licence server refuses`() {
        val gate = Robolectric.buildActivity(AppKeyGateActivity::class.java).setup().get()
        val error = gate.findViewById<TextView>(R.id.textError)
        // An empty key shows the empty-key error without a request; the count of 1 below comes
        // from the second submit only.
        gate.findViewById<TextView>(R.id.buttonSubmit).performClick()
        assertEquals(app.getString(R.string.app_key_gate_error_empty), error.text.toString())

        gate.findViewById<EditText>(R.id.editAppKey).setText("DRV-2291-KEY")
        gate.findViewById<TextView>(R.id.buttonSubmit).performClick()
        // The stub refuses the key, so the invalid-key error shows, nothing is stored and the gate
        // stays open.
        waitUntil { error.text.toString() == app.getString(R.string.app_key_gate_error_invalid) }
        assertEquals(1, backend.requests("POST", "/api/driver/license-keys/verify").size)
        assertFalse(AppKeyStore.hasAppKey(app))
        assertFalse(gate.isFinishing)
    }

    @Test
    fun `J2 deactivating the key in Settings clears it and opens the gate`() {
        logIn()
        // Key checking is switched on so that the app-key row offers deactivation.
        AppKeyStore.setCheckAppKeyEnabled(app, true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.rowAppKey).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(nextStarted().opens<AppKeyGateActivity>())
        assertEquals(1, backend.requests("POST", "/api/driver/license-keys/deactivate").size)
        assertFalse(AppKeyStore.hasAppKey(app))
    }

    /**
     * Fills the login form, sets Remember me and presses login; the activity is returned so
     * callers can read its error text.
     */
    private fun submitLogin(username: String, password: String, remember: Boolean = false): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.editUsername).setText(username)
        login.findViewById<EditText>(R.id.editPassword).setText(password)
        login.findViewById<android.widget.CheckBox>(R.id.checkRememberMe).isChecked = remember
        login.findViewById<TextView>(R.id.buttonLogin).performClick()
        return login
    }

    @Test
    fun `J4 a driver logs in, goes online, and is remembered next time`() {
        submitLogin("driver", "driver123", remember = true)
        assertTrue(nextStarted().opens<MainActivity>())
        assertTrue(AppSettings.isLoggedIn(app))
        assertEquals("online", backend.user("driver").presence)
        // Clearing the session keeps the remembered username, so a new login screen is prefilled
        // with it.
        AppSettings.clearSession(app)
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("driver", next.findViewById<EditText>(R.id.editUsername).text.toString())
    }

    @Test
    fun `J4 a wrong password and a non-driver account are refused`() {
        // A wrong password only needs some error text, while a non-driver account must show the
        // generic login failure; neither gets logged in.
        val wrong = submitLogin("driver", "nope")
        val error = wrong.findViewById<TextView>(R.id.textError)
        waitUntil { error.text.isNotBlank() }
        assertFalse(AppSettings.isLoggedIn(app))

        val dispatcher = submitLogin("dispatcher", "dispatch123")
        val refused = dispatcher.findViewById<TextView>(R.id.textError)
        waitUntil { refused.text.toString() == app.getString(R.string.login_failed) }
        assertFalse(AppSettings.isLoggedIn(app))
    }

    @Test
    fun `J5 forgot password sends the reset request`() {
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.editEmail).setText("driver@example.com")
        screen.findViewById<TextView>(R.id.buttonSubmit).performClick()
        waitUntil { screen.isFinishing }
        // Exactly one reset POST is made, and its body carries the entered email.
        assertTrue(backend.requests("POST", "/api/forgot-password").single().body.contains("driver@example.com"))
    }

    @Test
    fun `J6 a session the backend no longer accepts logs out to Login`() {
        logIn()
        // With a valid token the check keeps the session; after the backend revokes tokens, the
        // same check logs out and starts Login.
        runBlocking { SessionVerifier.checkOrLogout(app) }
        assertTrue(AppSettings.isLoggedIn(app))
        backend.revokeTokens()
        runBlocking { SessionVerifier.checkOrLogout(app) }
        assertTrue(nextStarted().opens<LoginActivity>())
        assertFalse(AppSettings.isLoggedIn(app))
    }

    @Test
    fun `J6 Logout in Settings returns to Login`() {
        logIn()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The logout row logs out and opens Login straight away, with no dialog handled in this
        // test.
        settings.findViewById<android.view.View>(R.id.rowLogout).performClick()
        assertTrue(nextStarted().opens<LoginActivity>())
        assertFalse(AppSettings.isLoggedIn(app))
    }
}
