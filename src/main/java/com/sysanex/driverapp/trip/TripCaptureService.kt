/*
 * Runs a camera foreground service that takes periodic trip captures, and lets the UI borrow the
 * same camera for a live preview. onStartCommand resolves the trip id and interval, enters the
 * foreground with a camera type, and then binds the engine to a lifecycle owner that is resumed in
 * onCreate. Periodic capture starts only after the bind succeeds, and a failed bind stops the
 * service. The companion keeps the live instance so UI code can attach or detach a preview without
 * binding. A listener on TripCaptureStatus rebuilds this notification and the location service's
 * notification after each recorded capture.
 */
package com.sysanex.driverapp.trip

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.camera.view.PreviewView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.location.LocationTrackingService
import io.sentry.android.core.SentryLogcatAdapter

class TripCaptureService : Service() {

    /**
     * The engine uses this owner for both capture and preview. It is resumed in onCreate and
     * destroyed in onDestroy, so the bindings follow the service's lifetime.
     */
    private val serviceLifecycle = ServiceLifecycleOwner()
    /**
     * The engine is created on first use. onDestroy calls stop() on it, which creates it even if
     * nothing else ever used it.
     */
    private val engine by lazy { TripCaptureEngine(this) }
    /**
     * The listener is held in a field so that onDestroy removes the same reference that was added;
     * a new lambda would not match the one in the set.
     */
    private val captureStatusListener: () -> Unit = {
        refreshNotification()
        LocationTrackingService.refreshNotification(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // The owner must be resumed before onStartCommand or attachPreview binds anything to it.
        serviceLifecycle.moveToResumed()
        TripCaptureStatus.addListener(captureStatusListener)
        // Publishes this instance for the companion's preview and isRunning helpers.
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Falls back to the stored trip id when the extra is missing or blank, for example when a
        // sticky restart delivers a null intent.
        val tripId = intent?.getStringExtra(EXTRA_TRIP_ID).orEmpty()
            .ifBlank { AppSettings.read(this).tripId }
        // Uses 30 000 ms when the extra is absent or the intent is null.
        val intervalMs = intent?.getLongExtra(EXTRA_INTERVAL_MS, 30_000L) ?: 30_000L
        // With no trip or no camera permission, the service tears itself down and asks not to be
        // restarted.
        if (tripId.isBlank() || !hasCameraPermission()) {
            stopCaptureAndSelf()
            return START_NOT_STICKY
        }

        ensureChannel()
        // Enters the foreground before the asynchronous bind, because a service launched through
        // startForegroundService must call startForeground promptly.
        promoteToForeground()
        engine.bindCaptureOnly(
            lifecycleOwner = serviceLifecycle,
            onReady = {
                engine.startPeriodicCaptureInScope(tripId, intervalMs)
                refreshNotification()
            },
            onError = { error ->
                SentryLogcatAdapter.w(TAG, "Background capture bind failed", error)
                stopCaptureAndSelf()
            },
        )
        // Sticky: if the system recreates the service, the trip id then comes from AppSettings.
        return START_STICKY
    }

    override fun onDestroy() {
        // The listener is removed first, so stopping the engine cannot trigger a refresh on a
        // dying service.
        TripCaptureStatus.removeListener(captureStatusListener)
        engine.stop()
        serviceLifecycle.moveToDestroyed()
        // Clears the reference only if it still points here, so a newer instance stays published.
        if (instance === this) instance = null
        super.onDestroy()
    }

    fun attachPreview(previewView: PreviewView, onReady: (() -> Unit)? = null) {
        engine.bindPreview(
            lifecycleOwner = serviceLifecycle,
            previewView = previewView,
            forceRebind = true,
            onReady = onReady,
        )
    }

    fun detachPreview() {
        engine.detachPreview(serviceLifecycle)
    }

    private fun stopCaptureAndSelf() {
        // onDestroy, which follows stopSelf, calls engine.stop() a second time.
        engine.stop()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun promoteToForeground() {
        val notification = buildNotification()
        // From Q onward, the camera foreground type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun refreshNotification() {
        getSystemService(NotificationManager::class.java)
            .notify(NOTIFICATION_ID, buildNotification())
    }

    private fun buildNotification(): Notification {
        val tripId = AppSettings.read(this).tripId
        val count = TripCaptureStatus.captureCount
        // The body shows the capture count while recording and a waiting text otherwise.
        val body = if (TripCaptureStatus.isRecording) {
            getString(R.string.trip_capture_snap_count, count)
        } else {
            getString(R.string.trip_capture_waiting)
        }
        val openTrip = PendingIntent.getActivity(
            this,
            REQUEST_OPEN_TRIP,
            TripNavigation.createNotificationTripIntent(this, AppSettings.read(this)),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notification_trip_capture_title))
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_notification_trip)
            .setContentIntent(openTrip)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        // The chronometer counts up from the stored trip start only when a trip id exists.
        if (tripId.isNotBlank()) {
            builder
                .setUsesChronometer(true)
                .setWhen(AppSettings.getActiveTripStartedAtMs(this))
                .setShowWhen(true)
        }
        // From S onward, this asks for the foreground notification to be shown at once instead of
        // deferred.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(
                NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE,
            )
        }
        return builder.build()
    }

    private fun ensureChannel() {
        val nm = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.notification_channel_trip_capture),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.notification_channel_trip_capture_desc)
            setShowBadge(false)
        }
        // Creating a channel whose id already exists does not add a second channel, so this runs
        // on every start.
        nm.createNotificationChannel(channel)
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    companion object {
        private const val TAG = "TripCaptureService"
        /**
         * Changing this id creates a separate channel with default user settings.
         */
        private const val CHANNEL_ID = "trip_capture_v1"
        private const val NOTIFICATION_ID = 4712
        private const val REQUEST_OPEN_TRIP = 43

        const val EXTRA_TRIP_ID = "trip_id"
        const val EXTRA_INTERVAL_MS = "interval_ms"

        /**
         * Volatile so that threads other than the one that set it see the current value.
         */
        @Volatile
        private var instance: TripCaptureService? = null

        fun start(context: Context, tripId: String, intervalMs: Long = 30_000L) {
            // A blank trip id is ignored here, before anything is started.
            if (tripId.isBlank()) return
            val intent = Intent(context, TripCaptureService::class.java).apply {
                putExtra(EXTRA_TRIP_ID, tripId)
                putExtra(EXTRA_INTERVAL_MS, intervalMs)
            }
            ContextCompat.startForegroundService(context, intent)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, TripCaptureService::class.java))
        }

        /**
         * Returns false when no service is alive, telling the caller that no preview was attached.
         */
        fun attachPreview(previewView: PreviewView, onReady: (() -> Unit)? = null): Boolean {
            val svc = instance ?: return false
            svc.attachPreview(previewView, onReady)
            return true
        }

        fun detachPreview() {
            instance?.detachPreview()
        }

        /**
         * True between onCreate and onDestroy of the live instance.
         */
        fun isRunning(): Boolean = instance != null
    }
}
