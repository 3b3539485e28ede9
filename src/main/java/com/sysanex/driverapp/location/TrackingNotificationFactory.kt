package com.sysanex.driverapp.location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.trip.TripCaptureStatus
import com.sysanex.driverapp.trip.TripNavigation

/** Channel and notification of [LocationTrackingService]; rebuilt on every refresh. */
object TrackingNotificationFactory {
    private const val CHANNEL_ID = "gps_tracking_v1"
    private const val REQUEST_OPEN_APP = 42

    /** Creating the channel again with the same id does no harm. */
    fun ensureChannel(ctx: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            ctx.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = ctx.getString(R.string.notification_channel_desc)
            setShowBadge(false)
        }
        ctx.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    /**
     * The text follows the trip phase (none, boarding, in transit); in transit the second line tells
     * the GPS state and the last speed.
     */
    fun build(ctx: Context): Notification {
        val settings = AppSettings.read(ctx)
        val hasTrip = settings.tripId.isNotBlank()
        val boarding = GpsUploadCadence.isBoardingPhase(ctx)
        val text = when {
            !hasTrip -> R.string.notification_text_idle
            boarding -> R.string.notification_text_boarding
            else -> R.string.notification_text_in_transit
        }
        val speed = TripCaptureStatus.lastSpeedKmh
        val detail = when {
            !hasTrip -> ctx.getString(R.string.notification_tracking_detail)
            boarding -> ctx.getString(R.string.notification_boarding_gps_line)
            TripCaptureStatus.lastLatitude == null -> ctx.getString(R.string.notification_transit_gps_line_na)
            TripCaptureStatus.lastMotionStopped -> ctx.getString(R.string.notification_transit_gps_line_stopped)
            speed == null -> ctx.getString(R.string.notification_transit_gps_line)
            else -> ctx.getString(R.string.notification_transit_gps_line) + " · " +
                ctx.getString(R.string.notification_speed_line) + " " + ctx.getString(R.string.trip_speed_kmh, speed)
        }
        val openApp = PendingIntent.getActivity(
            ctx,
            REQUEST_OPEN_APP,
            TripNavigation.createNotificationTripIntent(ctx, settings),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setContentTitle(ctx.getString(R.string.notification_title))
            .setContentText(ctx.getString(text))
            .setSubText(detail)
            .setSmallIcon(R.drawable.ic_notification_trip)
            .setContentIntent(openApp)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
}
