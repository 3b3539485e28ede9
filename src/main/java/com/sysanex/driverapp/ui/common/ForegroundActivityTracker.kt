/*
 * Registers itself as lifecycle callbacks on the Application and keeps a weak reference to the
 * last resumed activity. The reference is cleared when that same activity pauses or is destroyed.
 * install must run before an activity resumes for current() to see it, and current() also rejects
 * activities that are finishing or destroyed.
 */
package com.sysanex.driverapp.ui.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Tracks the foreground driver UI activity.
 */
object ForegroundActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so a current() call on another thread sees updates made by the main-thread
     * callbacks; weak so a tracked activity can still be garbage-collected.
     */
    @Volatile
    private var resumed: WeakReference<Activity>? = null

    fun install(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun current(): Activity? = resumed?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (resumed?.get() === activity) resumed = null
    }
}
