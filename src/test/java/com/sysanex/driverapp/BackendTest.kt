package com.sysanex.driverapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import java.time.Duration
import com.sysanex.driverapp.maintenance.MaintenanceModeController
import com.sysanex.driverapp.realtime.DriverNotificationManager
import com.sysanex.driverapp.security.AppKeyStore
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.StubBackend

/**
 * Runs each test against its own stand-in backend on 127.0.0.1, with the app's api_base_url
 * setting pointed at it.
 */
abstract class BackendTest {
    protected lateinit var backend: StubBackend
    protected val app: DriverApp get() = RuntimeEnvironment.getApplication() as DriverApp

    @Before
    fun startBackend() {
        // The app's singletons outlive each test's Application.
        AppKeyStore.clearForTests()
        // As a driver who has granted what the app asks for.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS,
        )
        // WorkManager is a process singleton: each test's Application gets its own.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // Robolectric's default network lacks VALIDATED, which the app reads as offline.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        backend = StubBackend.start()
        AppSettings.setApiBaseUrl(app, backend.baseUrl)
    }

    @After
    fun stopBackend() {
        DriverNotificationManager.stop(app)
        MaintenanceModeController.clear()
        backend.stop()
    }

    /** Stores a session for [username] as LoginActivity does after a successful login. */
    protected fun logIn(username: String = "driver") {
        val user = backend.user(username)
        AppSettings.saveSession(
            app, backend.baseUrl, backend.issueToken(username), user.username, user.role,
            user.email, user.fullName, user.companyId, user.driverId, user.id,
        )
    }

    /** Runs the main looper and lets background work go on until [condition] holds. */
    protected fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for the next activity the app starts, and returns its intent. */
    protected fun nextStarted(): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    protected inline fun <reified T : Activity> Intent.opens(): Boolean = component?.className == T::class.java.name
}
