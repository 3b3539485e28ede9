package com.sysanex.realtime

import org.json.JSONObject

/** A decoded, presentation-ready live message (design + content), with the
 * business data in `payload` and the original envelope in `raw`. */
data class MercureLiveMessage(
    val type: String,
    val event: String? = null,
    val style: MercureStyle = MercureStyle.Info,
    val title: String = "",
    val body: String = "",
    val shortText: String = "",
    val sound: String? = null,
    val icon: String? = null,
    val presentation: MercurePresentation = MercurePresentation.Notification,
    val isAppNotification: Boolean = false,
    val actions: List<MercureAction> = emptyList(),
    val closable: Boolean = true,
    val deadlineAt: String? = null,
    val payload: JSONObject = JSONObject(),
    val publishedAt: String? = null,
    val channel: String? = null,
    val notificationId: String? = null,
    val raw: JSONObject = JSONObject(),
) {
    /**
     * Null, blank, "false" or "0" mean silent; any other value, e.g. "chime" or "true", plays a
     * sound.
     */
    val playsSound: Boolean
        get() = !sound.isNullOrBlank() && sound != "false" && sound != "0"

    /** Trip id from raw.tripId, then payload.tripId, then params.trip_id
     * (params taken from raw, else from payload); empty if none is set. */
    fun tripId(): String {
        // A params object in raw hides the one in payload, even when it has no trip_id.
        val params = raw.optJSONObject("params") ?: payload.optJSONObject("params")
        // Each source is trimmed before the blank check, so an id of only spaces falls through to
        // the next source.
        return raw.optString("tripId", "").trim()
            .ifBlank { payload.optString("tripId", "").trim() }
            .ifBlank { params?.optString("trip_id", "")?.trim() ?: "" }
    }

    /** Announcement id (payload.announcementId, then the raw envelope). */
    fun announcementId(): String =
        payload.optString("announcementId", "").trim()
            .ifBlank { raw.optString("announcementId", "").trim() }
}
