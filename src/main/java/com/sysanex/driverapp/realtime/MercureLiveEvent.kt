/*
 * Names the event type strings carried in an envelope's "type" field and reads the type and
 * payload straight from the JSON envelope. The sound flag, title, body, trip id and announcement
 * id each come from a separate call to MercureMessageParser.parse on the whole envelope, so
 * reading several of them calls parse once per field.
 */
package com.sysanex.driverapp.realtime

import com.sysanex.realtime.MercureMessageParser
import org.json.JSONObject

/** Shared Mercure envelope helpers. */
object MercureLiveEvent {
    const val TYPE_PLATFORM_ANNOUNCEMENT = "platform_announcement"
    const val TYPE_SETTINGS_CHANGED = "settings_changed"
    const val TYPE_DEPART_REMINDER = "depart_reminder"
    const val TYPE_TRIP_SEATS_UPDATED = "trip_seats_updated"
    const val TYPE_DRIVER_RESERVATION_CREATED = "driver_reservation_created"
    const val TYPE_RESERVATION_PLACED = "reservation_placed"
    const val TYPE_DRIVER_PASSENGER_CONFIRM_REQUIRED = "driver_passenger_confirm_required"
    const val TYPE_TRIP_PHASE_CHANGED = "trip_phase_changed"

    /**
     * A missing "type" gives an empty string, which matches none of the constants above.
     */
    fun typeOf(envelope: JSONObject): String = envelope.optString("type", "")

    /**
     * A missing or non-object "payload" gives a new empty JSONObject, so callers never have to
     * handle null.
     */
    fun payloadOf(envelope: JSONObject): JSONObject =
        envelope.optJSONObject("payload") ?: JSONObject()

    fun isProximityType(type: String): Boolean = MercureMessageParser.isProximityType(type)

    fun isDriverNotificationType(type: String): Boolean = MercureMessageParser.isDriverNotificationType(type)

    fun hasSound(envelope: JSONObject): Boolean = MercureMessageParser.parse(envelope).playsSound

    fun notificationTitle(envelope: JSONObject): String = MercureMessageParser.parse(envelope).title

    fun notificationBody(envelope: JSONObject): String = MercureMessageParser.parse(envelope).body

    fun tripIdOf(envelope: JSONObject): String = MercureMessageParser.parse(envelope).tripId()

    fun announcementId(envelope: JSONObject): String = MercureMessageParser.parse(envelope).announcementId()
}
