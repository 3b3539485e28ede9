/*
 * Records a driver alert in TripAlertLog and posts it as a high-priority notification on its own
 * channel. Tapping it opens the trip screen that TripNavigation builds. Each call uses the same
 * notification ID and PendingIntent request code, so a new alert replaces the one showing and
 * cancel removes it. show creates the channel on first use, before posting.
 */
package com.sysanex.driverapp.realtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.trip.TripNavigation

/** Notificación fuera de la app con acción requerida. */
object DriverActionNotifier {

    private const val CHANNEL_ACTION = "driver_action_required"
    private const val NOTIFICATION_BASE_ID = 9000
    private const val PENDING_INTENT_REQUEST_CODE = NOTIFICATION_BASE_ID

    fun show(
        context: Context,
        title: String,
        body: String,
        tripId: String,
        playsSound: Boolean = true
    ) {
        // Logged before the channel, settings and intent are prepared, so the log keeps the entry
        // even if a later step throws.
        TripAlertLog.add(title, body, playsSound)
        ensureChannel(context)
        val appSettings = AppSettings.read(context)
        // A blank tripId falls back to the stored one, and the result is trimmed: a blank tripId
        // with a stored " T1 " gives "T1".
        val resolvedTripId = tripId.ifBlank { appSettings.tripId }.trim()
        // The trip_id extra is set only when settings also hold a trip ID; otherwise the intent
        // goes out exactly as TripNavigation built it.
        val intent = if (resolvedTripId.isNotBlank() && appSettings.tripId.isNotBlank()) {
            TripNavigation.createNotificationTripIntent(context, appSettings).apply {
                putExtra("trip_id", resolvedTripId)
            }
        } else {
            TripNavigation.createNotificationTripIntent(context, appSettings)
        }
        // With a fixed request code and FLAG_UPDATE_CURRENT, the pending intent is reused and its
        // extras are replaced by this call's, so a tap follows the latest trip.
        val pendingIntent = PendingIntent.getActivity(
            context,
            PENDING_INTENT_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_ACTION)
            .setSmallIcon(R.drawable.ic_toast_info)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        if (playsSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        } else {
            // With playsSound false, the notification is posted silently instead of with the
            // default sound.
            builder.setSilent(true)
        }

        val manager = context.getSystemService(NotificationManager::class.java)
        manager.notify(NOTIFICATION_BASE_ID, builder.build())
    }

    fun cancel(context: Context) {
        context.applicationContext.getSystemService(NotificationManager::class.java)
            .cancel(NOTIFICATION_BASE_ID)
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // An existing channel is kept as it is, so edits to the name or sound below reach only a
        // channel not yet created.
        if (manager.getNotificationChannel(CHANNEL_ACTION) != null) return

        val channel = NotificationChannel(
            CHANNEL_ACTION,
            context.getString(R.string.notification_channel_driver_action),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_driver_action_desc)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
        }
        manager.createNotificationChannel(channel)
    }
}
