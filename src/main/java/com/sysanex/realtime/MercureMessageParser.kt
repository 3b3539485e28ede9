/*
 * Turns a Mercure JSON envelope into a MercureLiveMessage, reading most display fields first from
 * the envelope's top level and then from its nested "payload" object. Text values are trimmed, and
 * blank ones are treated as absent. The presentation comes from the wire value when it names a
 * known container. Otherwise legacyPresentation derives it from the actions, the app-notification
 * flag, the sound and the fixed type sets. Actions pass through parseActions and toAction, which
 * drop unusable entries.
 */
package com.sysanex.realtime

import org.json.JSONArray
import org.json.JSONObject

object MercureMessageParser {
    /**
     * Without a wire presentation, these types are shown only if a sound is audible.
     * isProximityType exposes the same set.
     */
    private val PROXIMITY_TYPES = setOf(
        "approaching_far",
        "approaching_near",
        "approaching_imminent",
        "at_pickup_stop",
        "passenger_near_bus",
        "passenger_boarding_confirmed"
    )

    /**
     * Types shown silently unless actions or the app-notification flag select a stronger
     * presentation first.
     */
    private val SILENT_TYPES = setOf(
        "settings_changed",
        "trip_seats_updated",
        "position_update"
    )

    private val NOTIFICATION_TYPES = setOf(
        "platform_announcement",
        "reservation_placed",
        "depart_reminder",
        "trip_phase_changed"
    )

    fun isProximityType(type: String): Boolean = type in PROXIMITY_TYPES

    /**
     * Matches by prefix only, so any type that begins with driver_ qualifies.
     */
    fun isDriverNotificationType(type: String): Boolean = type.startsWith("driver_")

    fun parse(envelope: JSONObject): MercureLiveMessage {
        // A missing payload becomes an empty object, so every payload fallback below can run
        // without null checks.
        val payload = envelope.optJSONObject("payload") ?: JSONObject()
        val type = envelope.optString("type", "").trim()
        val event = envelope.optString("event", "").trim().ifBlank { null }

        val title = envelope.optString("title", "").trim().ifBlank {
            payload.optString("title", "").trim()
        }
        val short = envelope.optString("short", "").trim().ifBlank {
            payload.optString("short", "").trim()
        }
        // The first non-blank trimmed value wins, tried in this order: envelope content, envelope
        // body, payload content, payload body, payload message. If all are blank the result is
        // empty.
        val content = envelope.optString("content", "").trim().ifBlank {
            envelope.optString("body", "").trim().ifBlank {
                payload.optString("content", "").trim().ifBlank {
                    payload.optString("body", "").trim().ifBlank {
                        payload.optString("message", "").trim()
                    }
                }
            }
        }

        // If no content key has text, the short text becomes the body, so body is empty only when
        // both are blank.
        val body = content.ifBlank { short }
        val sound = readSound(envelope, payload)
        val icon = envelope.optString("icon", "").trim().ifBlank { null }
            ?: payload.optString("icon", "").trim().ifBlank { null }

        val style = MercureStyle.fromWire(
            envelope.optString("style", "").ifBlank {
                payload.optString("style", "")
            }
        )

        // fromWire returns null for blank or unknown values, which hands the choice to
        // legacyPresentation below.
        val wirePresentation = MercurePresentation.fromWire(
            envelope.optString("presentation", "").ifBlank {
                payload.optString("presentation", "")
            }
        )

        // has() is checked rather than the value, so an explicit false on the envelope is not
        // overridden by true in the payload.
        val isAppNotification = when {
            envelope.has("isAppNotification") -> envelope.optBoolean("isAppNotification")
            payload.has("isAppNotification") -> payload.optBoolean("isAppNotification")
            else -> false
        }

        val ui = envelope.optJSONObject("ui")
        // The first non-null array among ui, envelope and payload is used, even when it is empty.
        val actionsArray = ui?.optJSONArray("actions")
            ?: envelope.optJSONArray("actions")
            ?: payload.optJSONArray("actions")

        val actions = parseActions(actionsArray)
        // closable is true unless ui explicitly sets it.
        val closable = if (ui != null && ui.has("closable")) {
            ui.optBoolean("closable", true)
        } else {
            true
        }
        // deadlineAt is read only from ui and stays null when ui or the key is missing or blank.
        val deadlineAt = ui?.optString("deadlineAt", "")?.trim()?.takeIf { it.isNotBlank() }

        val presentation = wirePresentation ?: legacyPresentation(
            type = type,
            sound = sound,
            isAppNotification = isAppNotification,
            actions = actions
        )

        return MercureLiveMessage(
            type = type,
            event = event,
            style = style,
            title = title,
            body = body,
            shortText = short,
            sound = sound,
            icon = icon,
            presentation = presentation,
            isAppNotification = isAppNotification,
            actions = actions,
            closable = closable,
            deadlineAt = deadlineAt,
            payload = payload,
            publishedAt = envelope.optString("publishedAt", "").trim().ifBlank { null },
            channel = envelope.optString("channel", "").trim().ifBlank { null },
            notificationId = envelope.optString("notificationId", "").trim().ifBlank { null },
            raw = envelope
        )
    }

    /**
     * Branches are checked in order and the first match wins. A proximity type with two actions is
     * Modal, and position_update with isAppNotification true is a Toast. Types in no set end as
     * Notification.
     */
    private fun legacyPresentation(
        type: String,
        sound: String?,
        isAppNotification: Boolean,
        actions: List<MercureAction>
    ): MercurePresentation = when {
        actions.isNotEmpty() -> MercurePresentation.Modal
        isAppNotification -> MercurePresentation.Toast
        type in SILENT_TYPES -> MercurePresentation.Silent
        type in NOTIFICATION_TYPES -> MercurePresentation.Notification
        // For example, approaching_near with sound "chime" becomes Notification, while the same
        // type with sound "false" or no sound is Silent.
        type in PROXIMITY_TYPES && hasAudibleSound(sound) -> MercurePresentation.Notification
        type in PROXIMITY_TYPES -> MercurePresentation.Silent
        type.startsWith("driver_") -> MercurePresentation.Notification
        else -> MercurePresentation.Notification
    }

    private fun hasAudibleSound(sound: String?): Boolean {
        // The literal string "false" counts as silent, like null or blank. Any other value counts
        // as audible.
        if (sound == null || sound.isBlank()) return false
        return sound != "false"
    }

    private fun readSound(envelope: JSONObject, payload: JSONObject): String? {
        // The payload sound is consulted only when the envelope's value resolves to null.
        return soundValue(envelope, "sound") ?: soundValue(payload, "sound")
    }

    /**
     * Converts mixed JSON types to a string or null. True gives "true" and false gives null. A
     * number gives its string form when its integer part is nonzero (2 gives "2") and null
     * otherwise. Strings are trimmed, with blank giving null.
     */
    private fun soundValue(obj: JSONObject, key: String): String? {
        if (!obj.has(key) || obj.isNull(key)) return null
        val raw = obj.opt(key) ?: return null
        return when (raw) {
            is Boolean -> if (raw) "true" else null
            is Number -> if (raw.toInt() != 0) raw.toString() else null
            is String -> raw.trim().takeIf { it.isNotBlank() }
            else -> raw.toString().trim().takeIf { it.isNotBlank() }
        }
    }

    private fun parseActions(array: JSONArray?): List<MercureAction> {
        if (array == null || array.length() == 0) return emptyList()
        return buildList {
            for (index in 0 until array.length()) {
                // Entries that are not objects are skipped rather than failing the whole list, and
                // entries rejected by toAction are dropped.
                val item = array.optJSONObject(index) ?: continue
                toAction(item)?.let(::add)
            }
        }
    }

    private fun toAction(item: JSONObject): MercureAction? {
        val action = item.optString("action", "").trim().ifBlank { null }
        // The id falls back to the action name, and an entry with neither is dropped. The label
        // then falls back to the id, and the style to "default".
        val id = item.optString("id", "").trim().ifBlank { action ?: "" }
        if (id.isEmpty()) return null
        val label = item.optString("label", "").trim().ifBlank { id }
        val style = item.optString("style", "default").trim().ifBlank { "default" }
        val method = item.optString("method", "").trim().ifBlank { null }
        val url = item.optString("url", "").trim().ifBlank { null }
        val payload = item.optJSONObject("payload") ?: JSONObject()

        return MercureAction(
            id = id,
            label = label,
            style = style,
            action = action,
            method = method,
            url = url,
            payload = payload
        )
    }
}
