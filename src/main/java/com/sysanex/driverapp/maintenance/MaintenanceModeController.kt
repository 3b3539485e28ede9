package com.sysanex.driverapp.maintenance

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.sysanex.driverapp.ui.common.ForegroundActivityTracker
import com.sysanex.driverapp.ui.maintenance.MaintenanceActivity
import com.sysanex.network.MaintenanceErrors
import com.sysanex.network.SysanexHttpException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * App-wide maintenance state, fed by maintenance 503 responses. While it is active, every
 * activity that comes to the foreground is replaced by [MaintenanceActivity].
 */
object MaintenanceModeController {

    data class State(val active: Boolean = false, val message: String? = null)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    fun install(application: Application) {
        application.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) = launchIfNeeded(activity)
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            },
        )
    }

    /** Called by the API client for a maintenance 503. */
    fun report(error: SysanexHttpException) {
        enterAndShow(MaintenanceErrors.userMessage(error))
    }

    /** Same as [report] for callers holding only the raw status and body; other errors are ignored. */
    fun reportFromBody(statusCode: Int, body: String) {
        val hit = MaintenanceErrors.parseHit(statusCode, body) ?: return
        enterAndShow(hit.message)
    }

    fun enter(message: String?) {
        mutableState.value = State(active = true, message = message)
    }

    fun clear() {
        mutableState.value = State()
    }

    /** Opens the maintenance screen over [activity] when maintenance is active. */
    fun launchIfNeeded(activity: Activity) {
        val current = state.value
        if (!current.active || activity is MaintenanceActivity || activity.isFinishing) return
        activity.startActivity(
            Intent(activity, MaintenanceActivity::class.java).apply {
                current.message?.let { putExtra(MaintenanceActivity.EXTRA_MESSAGE, it) }
            },
        )
    }

    /** Only the first report opens the screen; later ones just update the message. */
    private fun enterAndShow(message: String?) {
        val wasActive = state.value.active
        enter(message)
        if (wasActive) return
        ForegroundActivityTracker.current()?.let { activity ->
            activity.runOnUiThread { launchIfNeeded(activity) }
        }
    }
}
