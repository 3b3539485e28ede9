/*
 * Turns each realtime JSON payload into app actions. Chat and inbox events go to the message and
 * inbox buses. Dialog events go straight to the presenter. Every other event is parsed into a
 * MercureLiveMessage and routed by its type string to a handler that builds a title and body for
 * the presenter, persists the trip phase or signals a trip refresh. Three concurrent id sets
 * suppress repeats, and a single job debounces settings refreshes that cancelPending can drop.
 */
package com.sysanex.driverapp.realtime

import android.content.Context

import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.trip.ActiveTripDismisser
import com.sysanex.driverapp.trip.TripPhase
import com.sysanex.driverapp.trip.TripPhaseController
import com.sysanex.driverapp.settings.EffectiveSettingsSync
import com.sysanex.realtime.MercureLiveMessage
import com.sysanex.realtime.MercureMessageParser
import com.sysanex.realtime.MercurePresentation

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Routes Mercure SSE payloads for the driver app: chat and inbox messaging events,
 * dialogs, trip, settings and platform events, proximity and driver notifications.
 */
class DriverMercureEventRouter(
    private val scope: CoroutineScope,
    private val presenter: MercurePresenter,
    private val showChatNotification: (Context, ChatLiveMessage) -> Unit = { _, _ -> },
) {
    // Holds the debounced settings refresh still waiting out its delay; it is replaced on each
    // settings_changed event.
    private var settingsRefreshJob: Job? = null
    // The seen-id sets are never cleared here, so a non-empty id is presented at most once per
    // router instance; add returns false for a repeat.
    private val seenAnnouncementIds = ConcurrentHashMap.newKeySet<String>()
    private val seenNotificationIds = ConcurrentHashMap.newKeySet<String>()
    private val seenChatMessageIds = ConcurrentHashMap.newKeySet<String>()

    // Drops a settings refresh whose debounce delay has not yet elapsed.
    fun cancelPending() {
        settingsRefreshJob?.cancel()
        settingsRefreshJob = null
    }

    fun handle(context: Context, payload: JSONObject) {
        // Messaging payloads are checked before parsing, so they never reach MercureMessageParser.
        if (MercureMessagingEvent.isMessagingEvent(payload)) {
            handleMessaging(context, payload)
            return
        }
        val message = MercureMessageParser.parse(payload)
        if (message.event == EVENT_DIALOG) {
            presenter.present(context, message)
            return
        }
        routeByType(context, message)
    }

    private fun routeByType(context: Context, message: MercureLiveMessage) {
        when (message.type) {
            "reservation_placed" -> {
                handleReservationPlaced(context, message)
            }
            "platform_announcement" -> {
                handlePlatformAnnouncement(context, message)
            }
            "settings_changed" -> {
                scheduleSettingsRefresh(context)
            }
            "trip_seats_updated" -> {
                notifyTripRefresh()
            }
            "depart_reminder" -> {
                handleDepartReminder(context, message)
            }
            "trip_phase_changed" -> {
                handleTripPhaseChanged(context, message)
            }
            else -> {
                // Proximity types are tested before driver-notification types. An unrecognised
                // type is presented only if it is not Silent or carries actions; otherwise it is
                // dropped.
                when {
                    MercureMessageParser.isProximityType(message.type) ->
                        handleProximity(context, message)
                    MercureMessageParser.isDriverNotificationType(message.type) ->
                        handleDriverNotification(context, message)
                    message.presentation != MercurePresentation.Silent ||
                        message.actions.isNotEmpty() ->
                        presenter.present(context, message)
                }
            }
        }
    }

    private fun handleMessaging(context: Context, payload: JSONObject) {
        when {
            MercureMessagingEvent.isChatMessageEvent(payload) -> {
                val chat = MercureMessagingEvent.parseChatLiveMessage(payload) ?: return
                // Messages with an empty id skip deduplication and may be handled repeatedly.
                if (chat.messageId.isNotEmpty() && !seenChatMessageIds.add(chat.messageId)) return
                val myId = AppSettings.read(context).userId.orEmpty()
                // A blank stored userId means no message counts as the driver's own.
                val isOwnMessage = myId.isNotBlank() && chat.senderId == myId
                // The bus is notified even for own messages. A notification and inbox refresh
                // follow only for someone else's message that the bus reports as undelivered.
                val delivered = ChatMessageBus.notifyMessage(chat)
                if (!isOwnMessage && !delivered) {
                    showChatNotification(context, chat)
                    InboxRefreshBus.notifyRefresh()
                }
            }
            MercureMessagingEvent.isInboxEvent(payload) -> {
                InboxRefreshBus.notifyRefresh()
            }
        }
    }

    private fun handleReservationPlaced(context: Context, message: MercureLiveMessage) {
        // The top-level field wins, then the nested payload, then the localized unknown-passenger
        // text.
        val passengerName = message.raw.optString("passengerName", "")
            .ifBlank { message.payload.optString("passengerName", "") }
        val title = context.getString(R.string.notification_reservation_title)
        val body = context.getString(
            R.string.notification_reservation_body,
            passengerName.ifBlank {
                context.getString(R.string.notification_passenger_unknown)
            },
        )
        presenter.present(context, message, title, body)
        notifyTripRefresh()
    }

    private fun handleTripPhaseChanged(context: Context, message: MercureLiveMessage) {
        val tripId = message.tripId()
        val phaseRaw = message.raw.optString("phase", "")
            .ifBlank { message.payload.optString("phase", "") }
        val phase = TripPhase.fromApiOrNull(phaseRaw)
        // An unrecognised phase or a blank trip id ends handling with no side effects.
        if (phase == null || tripId.isBlank()) return
        if (TripPhaseController.isCompleted(phase)) {
            // A completed phase clears the local session only when it belongs to the trip stored
            // as active, and it is never persisted.
            if (AppSettings.read(context).tripId == tripId) {
                ActiveTripDismisser.clearLocalSession(context)
            }
            return
        }
        TripPhaseController.persist(context, tripId, phase)
        // Of the persisted phases, only InTransit produces a visible notification.
        if (phase == TripPhase.InTransit) {
            presenter.present(
                context,
                message,
                context.getString(R.string.notification_phase_title),
                context.getString(R.string.notification_phase_in_transit),
                presentation = MercurePresentation.Notification,
            )
        }
    }

    private fun handleDepartReminder(context: Context, message: MercureLiveMessage) {
        val title = context.getString(R.string.notification_depart_reminder_title)
        val body = message.body.ifBlank {
            context.getString(R.string.notification_depart_reminder_body)
        }
        presenter.present(context, message, title, body)
    }

    private fun handleProximity(context: Context, message: MercureLiveMessage) {
        // A blank title falls back to the type with underscores as spaces, so a type such as a_b
        // becomes "a b".
        val title = message.title.ifBlank { message.type.replace('_', ' ') }
        val body = message.body
        // Without sound, the message keeps Notification if it asked for it, and otherwise is
        // forced Silent with the body unchanged. With sound, it is always shown as a Notification
        // whose body falls back to the title.
        when {
            !message.playsSound && message.presentation == MercurePresentation.Notification ->
                presenter.present(
                    context,
                    message,
                    title,
                    body.ifBlank { title },
                    presentation = MercurePresentation.Notification,
                )
            !message.playsSound ->
                presenter.present(
                    context,
                    message,
                    title,
                    body,
                    presentation = MercurePresentation.Silent,
                )
            else ->
                presenter.present(
                    context,
                    message,
                    title,
                    body.ifBlank { title },
                    presentation = MercurePresentation.Notification,
                )
        }
    }

    private fun handleDriverNotification(context: Context, message: MercureLiveMessage) {
        val id = message.notificationId.orEmpty()
        if (id.isNotEmpty() && !seenNotificationIds.add(id)) return

        val title = message.title.ifBlank {
            context.getString(R.string.notification_reservation_title)
        }
        val body = message.body
        // The raw title is tested, not the fallback, so a message with no title, no body and no
        // actions is dropped even though the fallback title is non-blank.
        if (message.title.isBlank() && body.isBlank() && message.actions.isEmpty()) return

        presenter.present(
            context,
            message,
            title,
            body.ifBlank { title },
        )
        // Unlike announcements, driver notifications also trigger a trip refresh.
        notifyTripRefresh()
    }

    private fun scheduleSettingsRefresh(context: Context) {
        // Each new event cancels the waiting job and restarts the 750 ms delay. For example, three
        // events 200 ms apart produce a single refresh about 750 ms after the last one.
        settingsRefreshJob?.cancel()
        settingsRefreshJob = scope.launch {
            delay(SETTINGS_REFRESH_DEBOUNCE_MS)
            EffectiveSettingsSync.refreshFromMercure(context)
        }
    }

    private fun handlePlatformAnnouncement(context: Context, message: MercureLiveMessage) {
        val id = message.announcementId()
        if (id.isNotEmpty() && !seenAnnouncementIds.add(id)) return

        val title = message.title.ifBlank {
            context.getString(R.string.notification_broadcast_title_fallback)
        }
        val body = message.body
        // An announcement with no title, no body and no actions is skipped, though its id has
        // already been recorded as seen.
        if (body.isBlank() && message.title.isBlank() && message.actions.isEmpty()) return

        presenter.present(context, message, title, body.ifBlank { title })
    }

    private fun notifyTripRefresh() {
        TripMercureRefreshBus.notifyRefresh()
    }

    companion object {
        private const val SETTINGS_REFRESH_DEBOUNCE_MS = 750L
        private const val EVENT_DIALOG = "dialog"
    }
}
