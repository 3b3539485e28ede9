/*
 * Turns a DriverActivityEntry into the short and long text shown on driver activity rows. Actions
 * are matched after trimming and lowercasing with Locale.US. shortTypeLabel maps known actions to
 * fixed one-word labels. buildDetailsRaw tries, in order, entity-change wording, action-specific
 * wording built from metadata, the cleaned API description, the joined metadata values, and
 * finally the short label. The object keeps no state.
 */
package com.sysanex.driverapp.ui.common

import com.sysanex.network.model.DriverActivityEntry
import java.util.Locale

/**
 * Plain-language descriptions for driver activity rows.
 */
object DriverActivityDetailsPresenter {

    /**
     * Cap for the fallback label; for example "Password changed" becomes "Password cha".
     */
    private const val SHORT_LABEL_MAX = 12
    private const val SUBJECT_ID_PREVIEW_LENGTH = 8

    /**
     * These keys are left out of the joined-values fallback. "entity" is read separately by
     * formatEntityDetails.
     */
    private val META_SKIP_KEYS = setOf("id", "uuid", "entity")

    /** Very short type label. */
    fun shortTypeLabel(entry: DriverActivityEntry): String {
        // Locale.US keeps lowercasing the same on every device locale, such as the Turkish dotted
        // i.
        val action = entry.action.trim().lowercase(Locale.US)
        return when {
            action == "login" -> "Login"
            action == "logout" -> "Logout"
            action == "gps_position_sent" -> "GPS"
            // This prefix match also covers the refund actions, so they are all labelled
            // "Booking".
            action.startsWith("reservation") -> "Booking"
            action == "entity_created" -> "Created"
            action == "entity_updated" -> "Updated"
            action == "entity_deleted" -> "Deleted"
            action == "public_visit" || action == "app_visit" -> "Visit"
            else -> {
                val fromLabel = entry.label.trim()
                // The entry label is preferred. A blank label falls back to the humanized action
                // code.
                val text = fromLabel.ifBlank { humanizeAction(entry.action) }
                text.take(SHORT_LABEL_MAX).ifBlank { "\u2014" }
            }
        }
    }

    /** Detailed description; falls back to metadata values, then to the short label. */
    fun buildDetailsRaw(entry: DriverActivityEntry): String {
        // Only entity_ actions get a non-null result from formatEntityDetails. Every other action
        // goes through driverFacingDescription, which is empty only when the cleaned API
        // description is empty.
        val description = formatEntityDetails(entry)
            ?: driverFacingDescription(entry)
        if (description.isNotEmpty()) return description

        // Values are joined in the map's iteration order, skipping blanks. For example, {id: "7",
        // route: "A-B", note: "late"} gives "A-B · late".
        val metaParts = entry.metadata.entries
            .filter { it.key !in META_SKIP_KEYS }
            .map { it.value }
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        return if (metaParts.isNotBlank()) metaParts else shortTypeLabel(entry)
    }

    private fun driverFacingDescription(entry: DriverActivityEntry): String {
        val action = entry.action.trim().lowercase(Locale.US)
        val metadata = entry.metadata

        return when (action) {
            "login" -> "You signed in"
            "logout" -> "You signed out"
            "gps_position_sent" -> gpsDetails(metadata)
            "settings_sync" -> settingsSyncDetails(metadata)
            "reservation_placed" -> reservationDetails("Passenger booked", metadata)
            "reservation_operator_notified" -> reservationDetails("New booking", metadata)
            "reservation_driver_notified" -> reservationDetails("New passenger", metadata)
            "reservation_refund_pending" -> refundDetails("Refund pending", metadata)
            "reservation_refund_resolved" -> refundDetails("Refund resolved", metadata)
            "reservation_refunded" -> refundDetails("Refund", metadata)
            "public_visit", "app_visit" -> visitDetails(entry)
            else -> sanitizeApiDescription(entry.description)
        }
    }

    /**
     * A missing or unrecognised result gives the neutral "Updated global config".
     */
    private fun settingsSyncDetails(metadata: Map<String, String>): String =
        when (metadata["result"]?.trim()?.lowercase(Locale.US)) {
            "success", "ok" -> "Loaded global config"
            "failed", "failure", "error" -> "Could not load global config"
            else -> "Updated global config"
        }

    private fun visitDetails(entry: DriverActivityEntry): String {
        // A blank path falls back to subjectId. When both are blank or null, the text is "Opened
        // app".
        val path = entry.metadata["path"]?.takeIf { it.isNotBlank() } ?: entry.subjectId
        return if (!path.isNullOrBlank()) "Opened $path" else "Opened app"
    }

    /** Cleans common API wording from the raw description. */
    private fun sanitizeApiDescription(raw: String): String {
        val value = raw.trim()
        // An empty return here makes buildDetailsRaw fall through to the metadata values.
        if (value.isEmpty()) return ""

        return when {
            // The sign-in and sign-out prefix checks run before any stripping. For example, "Trip
            // accepted (Driver) via Mobile app" loses " (Driver)" and then " via Mobile app",
            // which leaves "Trip accepted".
            value.lowercase(Locale.US).startsWith("signed in via") -> "You signed in"
            value.lowercase(Locale.US).startsWith("signed out via") -> "You signed out"
            else -> value
                .replace(Regex("\\s*\\(driver\\)", RegexOption.IGNORE_CASE), "")
                .replace(Regex("\\s*via Mobile.*$", RegexOption.IGNORE_CASE), "")
                .replace(Regex("\\s*as driver.*$", RegexOption.IGNORE_CASE), "")
                .trim()
        }
    }

    private fun gpsDetails(metadata: Map<String, String>): String {
        // A named place wins over coordinates.
        val place = locationPhrase(metadata)
        if (place.isNotEmpty()) {
            return "Location shared near $place"
        }
        // Both coordinates must parse as doubles. Locale.US keeps the decimal point, so 14.5995
        // and 120.9842 give "(14.60, 120.98)".
        val lat = metadata["latitude"]?.toDoubleOrNull()
        val lng = metadata["longitude"]?.toDoubleOrNull()
        if (lat != null && lng != null) {
            return "Location shared (%.2f, %.2f)".format(Locale.US, lat, lng)
        }
        return "Location shared"
    }

    private fun locationPhrase(metadata: Map<String, String>): String {
        val barangay = metadata["barangay_name"]?.trim().orEmpty()
        val city = metadata["city_name"]?.trim().orEmpty()
        return when {
            // With both parts present, city "Cebu" and barangay "Lahug" give "Cebu, Barangay
            // Lahug".
            city.isNotEmpty() && barangay.isNotEmpty() -> "$city, Barangay $barangay"
            barangay.isNotEmpty() -> "Barangay $barangay"
            city.isNotEmpty() -> city
            else -> ""
        }
    }

    private fun reservationDetails(prefix: String, metadata: Map<String, String>): String {
        val passenger = metadata["passenger_name"]?.trim().orEmpty()
        val route = metadata["route_label"]?.trim().orEmpty()
        // A non-numeric, zero or negative seat count is left out.
        val seats = metadata["seat_count"]?.toIntOrNull()
        val parts = mutableListOf(prefix)
        if (passenger.isNotEmpty()) parts.add(passenger)
        if (route.isNotEmpty()) parts.add("on $route")
        if (seats != null && seats > 0) {
            val unit = if (seats == 1) "seat" else "seats"
            parts.add("($seats $unit)")
        }
        // For example, passenger "Guest", route "North" and seat_count "2" give "Passenger booked
        // Guest on North (2 seats)".
        return parts.joinToString(" ")
    }

    private fun refundDetails(prefix: String, metadata: Map<String, String>): String {
        val passenger = metadata["passenger_name"]?.trim().orEmpty()
        val route = metadata["route_label"]?.trim().orEmpty()
        val parts = mutableListOf(prefix)
        if (passenger.isNotEmpty()) parts.add("for $passenger")
        if (route.isNotEmpty()) parts.add("on $route")
        // This works like reservationDetails, but ignores seats and puts "for" before the
        // passenger, as in "Refund for Guest on North".
        return parts.joinToString(" ")
    }

    private fun formatEntityDetails(entry: DriverActivityEntry): String? {
        val action = entry.action.trim().lowercase(Locale.US)
        // Null tells buildDetailsRaw to try the non-entity wording.
        if (!action.startsWith("entity_")) return null

        // Other entity_ suffixes are used as spoken verbs, so "entity_status_changed" gives
        // "status changed".
        val verb = when (action) {
            "entity_created" -> "created"
            "entity_updated" -> "updated"
            "entity_deleted" -> "deleted"
            else -> action.removePrefix("entity_").replace('_', ' ')
        }

        val subject = humanizeSubjectType(entry.subjectType, entry.metadata["entity"])
        // A blank subjectId counts as absent, so the text has no parenthesised preview.
        val idPreview = entry.subjectId
            ?.takeIf { it.isNotBlank() }
            ?.take(SUBJECT_ID_PREVIEW_LENGTH)

        return if (idPreview != null) {
            "$subject ($idPreview) $verb"
        } else {
            "$subject $verb"
        }
    }

    private fun humanizeSubjectType(subjectType: String?, metadataEntity: String?): String {
        val raw = when {
            // subjectType wins over the metadata entity. When both are blank, the result is
            // "Record".
            !subjectType.isNullOrBlank() -> subjectType
            !metadataEntity.isNullOrBlank() -> metadataEntity
            else -> return "Record"
        }
        // This keeps only the text after the last backslash or dot, then splits camel case. For
        // example, "App\Models\TripLog" gives "TripLog", then "Trip Log". A name that ends in a
        // separator keeps its raw text.
        val simple = raw.substringAfterLast('\\').substringAfterLast('.').ifBlank { raw }
        return simple
            .replace(Regex("([a-z])([A-Z])"), "$1 $2")
            .trim()
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            .ifBlank { "Record" }
    }

    /**
     * For example, "password_changed" becomes "Password changed", and a blank action becomes an em
     * dash.
     */
    private fun humanizeAction(action: String): String =
        action.trim()
            .replace('_', ' ')
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            .ifBlank { "\u2014" }
}
