/*
 * Posts a notification for an incoming team chat message unless live driver alerts are turned off
 * in settings. show creates the channel on first use and builds an intent that opens the chat
 * activity with the sender, conversation and company ids. It wraps that intent in a pending intent
 * keyed by the conversation and posts it under an id derived from the same conversation. A later
 * message in that conversation therefore replaces the earlier notification and its extras.
 */
package com.sysanex.driverapp.realtime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.ui.team.TeamChatActivity

object TeamChatNotifier {
    private const val CHANNEL_CHAT = "driver_team_chat"
    private const val NOTIFICATION_CHAT_BASE_ID = 9100
    /**
     * Keeping only the low 8 bits of the hash limits ids to 9100..9355, so different conversations
     * can share an id.
     */
    private const val CONVERSATION_ID_MASK = 0xFF

    fun show(context: Context, message: ChatLiveMessage) {
        if (!AppSettings.getDriverLiveAlertsEnabled(context)) return
        ensureChannel(context)
        val settings = AppSettings.read(context)
        val title =
            context.getString(R.string.notification_chat_title)
        val body =
            message.body.trim().ifBlank {
                context.getString(R.string.notification_chat_body_fallback)
            }
        val intent =
            Intent(context, TeamChatActivity::class.java).apply {
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("peer_user_id", message.senderId)
                // peer_name carries the fixed chat title string, not a name taken from the
                // message.
                putExtra("peer_name", title)
                putExtra("conversation_id", message.conversationId)
                // A missing company id is passed as an empty string.
                putExtra("company_id", settings.companyId ?: "")
            }
        // The conversation-hash request code keeps each conversation's pending intent separate,
        // and FLAG_UPDATE_CURRENT refreshes its extras with the newest message.
        val pendingIntent =
            PendingIntent.getActivity(
                context,
                message.conversationId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        val notification =
            NotificationCompat.Builder(context, CHANNEL_CHAT)
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build()
        // For example, a hash of 0x1234 masks to 0x34 (52), giving id 9152.
        val notificationId =
            NOTIFICATION_CHAT_BASE_ID + (message.conversationId.hashCode() and CONVERSATION_ID_MASK)
        context.getSystemService(NotificationManager::class.java).notify(notificationId, notification)
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        // An existing channel is left untouched, so a later change to the name or importance here
        // does not reach it.
        if (manager.getNotificationChannel(CHANNEL_CHAT) != null) return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CHAT,
                context.getString(R.string.notification_channel_team_chat),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = context.getString(R.string.notification_channel_team_chat_desc)
            }
        )
    }
}
