/*
 * A foreground Android service that, while tracking is enabled, takes fused-provider location
 * fixes, stores each handled fix as a pending database row and periodically triggers upload work.
 * The latest fix of each result goes through persistLocation, which does the speed estimate, the
 * status update and a background insert. It then goes to the motion tracker, whose state can swap
 * the registered request between moving, stopped and boarding profiles. A main-looper Handler runs
 * a self-reposting upload ticker whose interval comes from GpsUploadCadence. The companion's
 * start, stop and refreshNotification send the intents that onStartCommand tells apart by action.
 */
package com.sysanex.driverapp.location

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverApp
import com.sysanex.driverapp.data.LocationEntity
import com.sysanex.driverapp.motion.MotionState
import com.sysanex.driverapp.motion.MotionStateTracker
import com.sysanex.driverapp.motion.SpeedEstimator
import com.sysanex.driverapp.sync.TripSyncCoordinator
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.ui.TrackingUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocationTrackingService : Service() {

    /**
     * SupervisorJob keeps one failed insert coroutine from cancelling the others launched on this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var fusedClient: FusedLocationProviderClient
    private var motionTracker = MotionStateTracker()
    private val speedEstimator = SpeedEstimator()
    /**
     * Motion state whose request profile is currently registered. It starts as MOVING, so the
     * first transition that re-registers is one to another state.
     */
    private var activeMotion = MotionState.MOVING

    /**
     * The ticker reads this each time it runs to repost itself, so a new value from
     * scheduleUploadTicker applies from the next post onward.
     */
    private var uploadTickerIntervalMs = 30_000L

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the newest location of a batched result is handled, and earlier fixes in the
            // same result are dropped.
            val loc = result.lastLocation ?: return
            persistLocation(loc)
            // A fix without speed is passed as -1f together with a false flag.
            val motion = motionTracker.onSpeedSample(
                loc.time,
                if (loc.hasSpeed()) loc.speed else -1f,
                loc.hasSpeed(),
            )
            TrackingUiState.setMotion(motion)
            applyLocationRequestForState(motion)
        }
    }

    /**
     * Reposts itself forever; only handler.removeCallbacks stops it, which is why every
     * reschedule, stop and destroy path removes it first.
     */
    private val uploadTicker = object : Runnable {
        override fun run() {
            enqueueUpload()
            TrackingUiState.scheduleNextUpload(uploadTickerIntervalMs)
            handler.postDelayed(this, uploadTickerIntervalMs)
        }
    }

    override fun onCreate() {
        super.onCreate()
        fusedClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, has no action and falls through to the full start
        // path below.
        when (intent?.action) {
            ACTION_STOP -> {
                stopTracking()
                return START_NOT_STICKY
            }
            ACTION_REFRESH -> {
                // Refresh does nothing unless tracking is still enabled, but it still answers
                // START_STICKY.
                if (AppSettings.isTrackingEnabled(this)) {
                    reconfigureForCurrentTripPhase(fireUploadImmediately = false)
                    getSystemService(NotificationManager::class.java)
                        .notify(NOTIFICATION_ID, TrackingNotificationFactory.build(this))
                }
                return START_STICKY
            }
        }

        // The channel must exist before the notification is built, and startForeground must follow
        // a startForegroundService call.
        AppSettings.setTrackingEnabled(this, true)
        TrackingNotificationFactory.ensureChannel(this)
        promoteToForeground()

        // New tracker and reset estimator, so motion and speed history from an earlier session do
        // not carry over.
        motionTracker = MotionStateTracker()
        speedEstimator.reset()
        activeMotion = MotionState.MOVING
        TrackingUiState.setMotion(MotionState.MOVING)

        reconfigureForCurrentTripPhase(fireUploadImmediately = false)
        seedImmediateLocation()
        // Uploads once right away instead of waiting a full ticker interval.
        enqueueUpload()
        return START_STICKY
    }

    /**
     * Both callers pass false, so the first ticker run comes one interval after any
     * reconfiguration.
     */
    private fun reconfigureForCurrentTripPhase(fireUploadImmediately: Boolean = false) {
        val boarding = GpsUploadCadence.isBoardingPhase(this)
        val uploadMs = GpsUploadCadence.resolveUploadIntervalMs(this)
        scheduleUploadTicker(uploadMs, fireUploadImmediately)
        fusedClient.removeLocationUpdates(locationCallback)
        // While boarding, the boarding profile wins in requestUpdatesForState whatever motion is
        // passed. activeMotion is left unchanged, so the last tracked state returns once boarding
        // ends.
        requestUpdatesForState(
            if (boarding) MotionState.STOPPED else activeMotion,
            applyBoardingLocationPolicy = boarding,
        )
    }

    private fun scheduleUploadTicker(intervalMs: Long, fireNow: Boolean) {
        // Removing first keeps repeated calls from stacking several ticker chains.
        handler.removeCallbacks(uploadTicker)
        uploadTickerIntervalMs = intervalMs
        TrackingUiState.scheduleNextUpload(intervalMs)
        if (fireNow) {
            handler.post(uploadTicker)
        } else {
            handler.postDelayed(uploadTicker, intervalMs)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Unlike stopTracking, this leaves the tracking-enabled setting on.
     */
    override fun onDestroy() {
        handler.removeCallbacks(uploadTicker)
        fusedClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    private fun promoteToForeground() {
        val notification = TrackingNotificationFactory.build(this)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    private fun stopTracking() {
        AppSettings.setTrackingEnabled(this, false)
        TripCaptureStatus.reset()
        handler.removeCallbacks(uploadTicker)
        fusedClient.removeLocationUpdates(locationCallback)
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun applyLocationRequestForState(motion: MotionState) {
        // Example: MOVING to MOVING returns here. MOVING to STOPPED re-registers with a 20 s
        // interval, a 10 s minimum and 10 m, unless boarding is active.
        if (motion == activeMotion) return
        activeMotion = motion
        fusedClient.removeLocationUpdates(locationCallback)
        requestUpdatesForState(
            motion,
            applyBoardingLocationPolicy = GpsUploadCadence.isBoardingPhase(this),
        )
    }

    private fun requestUpdatesForState(
        motion: MotionState,
        applyBoardingLocationPolicy: Boolean = GpsUploadCadence.isBoardingPhase(this),
    ) {
        // Without fine-location permission nothing is registered and the callback never fires,
        // with no error reported.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val request = when {
            applyBoardingLocationPolicy -> boardingRequest()
            motion == MotionState.MOVING -> movingRequest()
            else -> stoppedRequest()
        }
        // Covers permission being revoked between the check and the request.
        try {
            fusedClient.requestLocationUpdates(request, locationCallback, mainLooper)
        } catch (_: SecurityException) {
        }
    }

    /**
     * GPS cadence matches the upload interval, at balanced power, and ignores movement under 25 m.
     */
    private fun boardingRequest(): LocationRequest {
        val intervalMs = GpsUploadCadence.resolveUploadIntervalMs(this)
        return LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, intervalMs)
            .setMinUpdateIntervalMillis(intervalMs)
            .setMinUpdateDistanceMeters(BOARDING_MIN_DISTANCE_METERS)
            .build()
    }

    /**
     * Every 2 s with no distance filter, and it waits for an accurate first fix.
     */
    private fun movingRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, MOVING_INTERVAL_MS)
            .setMinUpdateIntervalMillis(MOVING_INTERVAL_MS)
            .setMinUpdateDistanceMeters(0f)
            .setWaitForAccurateLocation(true)
            .build()

    private fun stoppedRequest(): LocationRequest =
        LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, STOPPED_INTERVAL_MS)
            .setMinUpdateIntervalMillis(STOPPED_MIN_INTERVAL_MS)
            .setMinUpdateDistanceMeters(STOPPED_MIN_DISTANCE_METERS)
            .build()

    /**
     * Seed fixes are stored but do not pass through the motion tracker. Both listeners can fire,
     * so up to two rows may be written at start.
     */
    private fun seedImmediateLocation() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        try {
            fusedClient.lastLocation.addOnSuccessListener { loc ->
                loc?.let(::persistLocation)
            }
            fusedClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                CancellationTokenSource().token,
            ).addOnSuccessListener { loc ->
                loc?.let(::persistLocation)
            }
        } catch (_: SecurityException) {
        }
    }

    /**
     * Status and the UI-facing speed update at once on the calling thread, while the database
     * write is handed off to IO.
     */
    private fun persistLocation(loc: Location) {
        val speedKmh = speedEstimator.estimateKmh(loc)
        val displaySpeed = SpeedEstimator.displaySpeedKmh(speedKmh)
        TripCaptureStatus.notifyLocationUpdated(
            latitude = loc.latitude,
            longitude = loc.longitude,
            speedKmh = displaySpeed,
            motionStopped = SpeedEstimator.isStopped(speedKmh),
        )

        // The trip id is read before launching. A blank or whitespace id is stored as null.
        val tripId = AppSettings.read(this).tripId.trim().takeIf { it.isNotBlank() }
        scope.launch(Dispatchers.IO) {
            val dao = (applicationContext as DriverApp).database.locationDao()
            // speed keeps the raw provider value, or 0f when absent, while speedKmh holds the
            // estimator's display value. Each row starts with status PENDING.
            dao.insert(
                LocationEntity(
                    tripId = tripId,
                    lat = loc.latitude,
                    lng = loc.longitude,
                    speed = if (loc.hasSpeed()) loc.speed else 0f,
                    speedKmh = displaySpeed,
                    timestamp = loc.time,
                    syncStatus = "PENDING",
                ),
            )
        }
    }

    private fun enqueueUpload() {
        // Two separate coordinator instances, each enqueuing one kind of upload.
        TripSyncCoordinator(this).enqueueLocationUpload()
        TripSyncCoordinator(this).enqueueCaptureUpload()
    }

    companion object {
        /**
         * Shared by startForeground and the refresh notify, so a refresh replaces the ongoing
         * foreground notification.
         */
        private const val NOTIFICATION_ID = 42
        private const val MOVING_INTERVAL_MS = 2_000L
        private const val STOPPED_INTERVAL_MS = 20_000L
        private const val STOPPED_MIN_INTERVAL_MS = 10_000L
        private const val STOPPED_MIN_DISTANCE_METERS = 10f
        private const val BOARDING_MIN_DISTANCE_METERS = 25f
        const val ACTION_STOP = "com.sysanex.driverapp.STOP_TRACKING"
        const val ACTION_REFRESH = "com.sysanex.driverapp.REFRESH_TRACKING_NOTIFICATION"

        fun start(context: Context) {
            val intent = Intent(context, LocationTrackingService::class.java)
            // Goes through onStartCommand's start path, so calling it on a running service resets
            // motion state and the ticker.
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Delivered as an action so the service itself clears the setting and its callbacks before
         * stopping.
         */
        fun stop(context: Context) {
            context.startService(
                Intent(context, LocationTrackingService::class.java).setAction(ACTION_STOP),
            )
        }

        fun refreshNotification(context: Context) {
            // Checked here and again in onStartCommand, so a refresh never starts tracking on its
            // own.
            if (!AppSettings.isTrackingEnabled(context)) return
            context.startService(
                Intent(context, LocationTrackingService::class.java).setAction(ACTION_REFRESH),
            )
        }
    }
}
