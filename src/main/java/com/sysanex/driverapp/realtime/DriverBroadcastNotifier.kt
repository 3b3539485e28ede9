/*
 * Logs each platform announcement as a sounding alert and posts it as a high-priority notification
 * that opens MainActivity. Both the PendingIntent request code and the notification ID come from
 * the hash of the announcement ID, so reposting the same ID replaces its notification.
 * Announcements without an ID draw from an in-memory counter instead. The channel is created on
 * the first show.
 */
package com.sysanex.driverapp.realtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.sysanex.driverapp.R
import com.sysanex.driverapp.ui.main.MainActivity
import java.util.concurrent.atomic.AtomicInteger

/** Notificación push para avisos generales de la plataforma. */
object DriverBroadcastNotifier {

    private const val CHANNEL_BROADCAST = "driver_platform_broadcast"
    private const val NOTIFICATION_BROADCAST_BASE_ID = 9100
    /** Limita el ID derivado del anuncio a 12 bits sobre la base. */
    private const val NOTIFICATION_ID_MASK = 0x0FFF
    /**
     * Starts at 0 and lives only for the process, so after each restart the first empty-ID
     * announcement gets 1 again.
     */
    private val broadcastNotificationSeq = AtomicInteger(0)

    fun show(context: Context, title: String, body: String, announcementId: String) {
        TripAlertLog.add(title, body, true)
        ensureBroadcastChannel(context)
        val intent = Intent(context, MainActivity::class.java)
        // Both IDs below are built from this value: the hash when an ID is present, otherwise the
        // next counter value.
        val pendingRequestCode = if (announcementId.isNotEmpty()) {
            announcementId.hashCode()
        } else {
            broadcastNotificationSeq.incrementAndGet()
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            pendingRequestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationId = if (announcementId.isNotEmpty()) {
            // The mask keeps the low 12 bits of the hash (0 to 4095), giving IDs 9100 to 13195. A
            // hash of 0x12345 keeps 0x345 = 837, so the ID is 9937, and announcement IDs whose
            // hashes share those bits share one slot.
            NOTIFICATION_BROADCAST_BASE_ID + (announcementId.hashCode() and NOTIFICATION_ID_MASK)
        } else {
            // Counter values are added without the mask: the third empty-ID call posts ID 9103.
            NOTIFICATION_BROADCAST_BASE_ID + pendingRequestCode
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_BROADCAST)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .build()
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.notify(notificationId, notification)
    }

    private fun ensureBroadcastChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // An existing channel is kept as it is, so changes below reach only a channel not yet
        // created.
        if (manager.getNotificationChannel(CHANNEL_BROADCAST) != null) return
        val channel = NotificationChannel(
            CHANNEL_BROADCAST,
            context.getString(R.string.notification_channel_broadcast),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_broadcast_desc)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
        }
        manager.createNotificationChannel(channel)
    }
}
