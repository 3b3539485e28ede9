/*
 * Turns a live message into one of six on-screen or system forms. present fills in the title and
 * body, drops empty and chat-type messages, picks a presentation and passes it to one private
 * presenter. The toast, banner and modal presenters need the activity from
 * ForegroundActivityTracker and hand off to presentNotification when there is none. Each of them
 * writes a TripAlertLog entry before showing anything. Action taps on banners and dialogs go to
 * actionDispatcher together with the source message.
 */
package com.sysanex.driverapp.realtime

import android.app.Activity
import android.content.Context
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.sysanex.driverapp.R
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ForegroundActivityTracker
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.realtime.MercureActionDispatcher
import com.sysanex.realtime.MercureLiveMessage
import com.sysanex.realtime.MercurePresentation
import com.sysanex.realtime.MercureStyle

/**
 * showSystemNotification is the injected sink for every notification except platform
 * announcements; it receives the context, title, body, raw trip id and sound flag.
 */
class MercurePresenter(
    private val showSystemNotification: (
        context: Context,
        title: String,
        body: String,
        tripId: String?,
        playSound: Boolean,
    ) -> Unit,
    private val actionDispatcher: MercureActionDispatcher,
) {

    /**
     * An override is used only when it is non-blank, otherwise the message's own text is kept. A
     * given presentation skips resolvePresentation, but the in-app presenters still look up the
     * foreground activity themselves and fall back when there is none.
     */
    fun present(
        context: Context,
        message: MercureLiveMessage,
        titleOverride: String? = null,
        bodyOverride: String? = null,
        presentation: MercurePresentation? = null,
    ) {
        val title = titleOverride?.takeIf { it.isNotBlank() } ?: message.title
        val body = bodyOverride?.takeIf { it.isNotBlank() } ?: message.body
        // A message with actions but no text is still shown; a modal then uses the fallback title
        // string and an empty body.
        if (title.isBlank() && body.isBlank() && message.actions.isEmpty()) return
        // The type is trimmed and lowercased first, so " Chat_Message " is dropped as well.
        if (message.type.isMessagingNoise()) return

        val resolved = presentation ?: resolvePresentation(message)
        when (resolved) {
            MercurePresentation.Silent -> presentSilent(message, title, body)
            MercurePresentation.Toast -> presentToast(context, message, title, body)
            MercurePresentation.Banner -> presentBanner(context, message, title, body)
            MercurePresentation.Notification -> presentNotification(context, message, title, body)
            MercurePresentation.Modal -> presentModal(context, message, title, body, blocking = false)
            MercurePresentation.ModalBlocking -> presentModal(context, message, title, body, blocking = true)
        }
    }

    // In-app presentations fall back to a system notification when no activity is in the foreground.
    private fun resolvePresentation(message: MercureLiveMessage): MercurePresentation {
        // This is read only once, at resolution time; the chosen presenter looks up the current
        // activity again before using it.
        val hasForeground = ForegroundActivityTracker.current() != null
        return when (message.presentation) {
            MercurePresentation.Silent,
            MercurePresentation.Notification,
            -> message.presentation
            MercurePresentation.Toast -> if (hasForeground) MercurePresentation.Toast else MercurePresentation.Notification
            MercurePresentation.Banner -> if (hasForeground) MercurePresentation.Banner else MercurePresentation.Notification
            MercurePresentation.Modal -> if (hasForeground) MercurePresentation.Modal else MercurePresentation.Notification
            MercurePresentation.ModalBlocking -> if (hasForeground) MercurePresentation.ModalBlocking else MercurePresentation.Notification
        }
    }

    /**
     * Silent messages only reach the alert log, always with soundPlayed false; when the title is
     * blank, the body also serves as the title.
     */
    private fun presentSilent(message: MercureLiveMessage, title: String, body: String) {
        if (title.isBlank() && body.isBlank()) return
        TripAlertLog.add(
            title = title.ifBlank { body },
            body = body,
            soundPlayed = false,
            source = message.type,
            tripId = message.tripId().ifBlank { null },
        )
    }

    private fun presentToast(context: Context, message: MercureLiveMessage, title: String, body: String) {
        val activity = ForegroundActivityTracker.current() ?: run {
            presentNotification(context, message, title, body)
            return
        }
        TripAlertLog.add(
            title = title.ifBlank { body },
            body = body,
            soundPlayed = message.playsSound,
            source = message.type,
            tripId = message.tripId().ifBlank { null },
        )
        // The roles are swapped here: the body becomes the toast headline and the title the second
        // line, but only when both exist. Title "Trip updated" and body "Pickup moved" give
        // headline "Pickup moved" with message "Trip updated". With a blank body the result is
        // headline "Trip updated" and an empty message.
        AppToast.show(
            activity = activity,
            style = message.style.toToastStyle(),
            title = body.ifBlank { title },
            message = title.takeIf { it.isNotBlank() && body.isNotBlank() }.orEmpty(),
        )
    }

    private fun presentBanner(context: Context, message: MercureLiveMessage, title: String, body: String) {
        val activity = ForegroundActivityTracker.current() ?: run {
            presentNotification(context, message, title, body)
            return
        }
        TripAlertLog.add(
            title = title.ifBlank { body },
            body = body,
            soundPlayed = message.playsSound,
            source = message.type,
            tripId = message.tripId().ifBlank { null },
        )
        // The log entry above is already written, so it stays even if no content view is found and
        // nothing appears.
        activity.runOnUiThread {
            val content = activity.findViewById<View>(android.R.id.content) ?: return@runOnUiThread
            // Blank parts are skipped, so "A" and "B" become "A — B", while a lone "A" stays "A".
            val text = listOf(title, body).filter { it.isNotBlank() }.joinToString(" \u2014 ")
            val snackbar = Snackbar.make(content, text, Snackbar.LENGTH_LONG)
            // A banner offers only the first action; any further actions are not shown.
            message.actions.firstOrNull()?.let { primary ->
                snackbar.setAction(primary.label) {
                    actionDispatcher.onAction(primary, message)
                }
            }
            snackbar.show()
        }
    }

    private fun presentNotification(context: Context, message: MercureLiveMessage, title: String, body: String) {
        // This is an exact, case-sensitive match, unlike the trimmed and lowercased noise check.
        // Announcements use their own notifier and the announcement id, not the trip id.
        if (message.type == "platform_announcement") {
            DriverBroadcastNotifier.show(
                context,
                title.ifBlank { context.getString(R.string.notification_broadcast_title_fallback) },
                body.ifBlank { title },
                message.announcementId(),
            )
            return
        }
        // Each blank field is filled from the other. The trip id is passed through unchanged,
        // while the log entries turn a blank id into null.
        showSystemNotification(
            context,
            title.ifBlank { body },
            body.ifBlank { title },
            message.tripId(),
            message.playsSound,
        )
    }

    private fun presentModal(
        context: Context,
        message: MercureLiveMessage,
        title: String,
        body: String,
        blocking: Boolean,
    ) {
        val activity = ForegroundActivityTracker.current() ?: run {
            presentNotification(context, message, title, body)
            return
        }
        TripAlertLog.add(
            title = title.ifBlank { body },
            body = body,
            soundPlayed = message.playsSound,
            source = message.type,
            tripId = message.tripId().ifBlank { null },
        )
        activity.runOnUiThread {
            showActionDialog(
                activity = activity,
                message = message,
                title = title,
                body = body,
                blocking = blocking,
            )
        }
    }

    private fun showActionDialog(
        activity: Activity,
        message: MercureLiveMessage,
        title: String,
        body: String,
        blocking: Boolean,
    ) {
        val actions = message.actions
        // A dialog can be dismissed only when the message is closable and the presentation is not
        // ModalBlocking.
        val cancelable = message.closable && !blocking
        val builder = MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_DriverDialog)
            .setTitle(title.ifBlank { activity.getString(R.string.mercure_modal_title_fallback) })
            .setMessage(body)
            .setCancelable(cancelable)

        // The buttons depend on the number of actions. None gives a plain OK that only closes the
        // dialog. One gives a primary button, plus Cancel when cancelable. Two fill the positive
        // and negative slots, so no Cancel is added even when cancelable. Three or more become a
        // list of items.
        when {
            actions.isEmpty() -> {
                builder.setPositiveButton(android.R.string.ok, null)
            }
            actions.size == 1 -> {
                val primary = actions[0]
                builder.setPositiveButton(primary.label) { _, _ ->
                    actionDispatcher.onAction(primary, message)
                }
                if (cancelable) {
                    builder.setNegativeButton(android.R.string.cancel, null)
                }
            }
            actions.size == 2 -> {
                val primary = actions[0]
                val secondary = actions[1]
                builder.setPositiveButton(primary.label) { _, _ ->
                    actionDispatcher.onAction(primary, message)
                }
                builder.setNegativeButton(secondary.label) { _, _ ->
                    actionDispatcher.onAction(secondary, message)
                }
            }
            else -> {
                val labels = actions.map { it.label }.toTypedArray()
                // which is the tapped row index; getOrNull ignores any index outside the actions
                // list.
                builder.setItems(labels) { _, which ->
                    actions.getOrNull(which)?.let { actionDispatcher.onAction(it, message) }
                }
                if (cancelable) {
                    builder.setNegativeButton(android.R.string.cancel, null)
                }
            }
        }

        val dialog = builder.create()
        // Outside taps are turned off explicitly, in addition to setCancelable on the builder.
        if (!cancelable) {
            dialog.setCanceledOnTouchOutside(false)
        }
        dialog.show()
    }

    /**
     * The match is made after trimming and lowercasing, so the two listed types are matched in any
     * case and with surrounding whitespace.
     */
    private fun String.isMessagingNoise(): Boolean {
        val normalized = trim().lowercase()
        return normalized == "chat_message" || normalized == "inbox_bump"
    }
}

/**
 * Only Success, Warning and Error have their own toast styles; Info, Default and Theme all become
 * ToastStyle.Info.
 */
private fun MercureStyle.toToastStyle(): ToastStyle = when (this) {
    MercureStyle.Success -> ToastStyle.Success
    MercureStyle.Warning -> ToastStyle.Warning
    MercureStyle.Error -> ToastStyle.Error
    MercureStyle.Info,
    MercureStyle.Default,
    MercureStyle.Theme,
    -> ToastStyle.Info
}
