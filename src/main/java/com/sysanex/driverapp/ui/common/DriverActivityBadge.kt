/*
 * Sorts a driver activity entry into one of four statuses and turns that status into a badge style
 * and spoken label on a TextView through DriverBadgeView. The metadata "result" value is checked
 * first; when it is missing or unrecognised, substring markers in the action decide. It also
 * shortens the detail text built by DriverActivityDetailsPresenter and passes through that
 * presenter's short type label.
 */
package com.sysanex.driverapp.ui.common

import android.widget.TextView
import com.sysanex.driverapp.R
import com.sysanex.network.model.DriverActivityEntry
import java.util.Locale

/** Maps driver activity payloads to the shared [DriverBadgeView] contract. */
object DriverActivityBadge {

    /**
     * The label string is handed to the badge as its accessibility text.
     */
    enum class Status(val accessibilityLabel: String) {
        SUCCESS("Success"),
        INFO("Information"),
        WARNING("Warning"),
        ERROR("Error")
    }

    private const val DETAILS_MAX_LENGTH = 96

    private val ERROR_ACTION_MARKERS = setOf("failed", "error", "rejected")
    private val WARNING_ACTION_MARKERS = setOf("pending", "cancel", "entity_deleted", "logout")
    private val SUCCESS_ACTION_MARKERS =
        setOf("created", "updated", "confirmed", "completed", "placed", "resolved")

    fun applyType(textView: TextView, entry: DriverActivityEntry) {
        val status = statusFor(entry)
        DriverBadgeView.applyActivity(
            textView,
            status.accessibilityLabel,
            resolveStyle(status),
        )
    }

    fun formatDetails(entry: DriverActivityEntry): String {
        val raw = DriverActivityDetailsPresenter.buildDetailsRaw(entry)
        // Text of 96 characters or fewer is returned unchanged. A 120-character text keeps its
        // first 96 characters, drops trailing spaces and gains "…", so the result can be 97
        // characters long.
        if (raw.length <= DETAILS_MAX_LENGTH) return raw
        return raw.take(DETAILS_MAX_LENGTH).trimEnd() + "…"
    }

    fun shortTypeLabel(entry: DriverActivityEntry): String =
        DriverActivityDetailsPresenter.shortTypeLabel(entry)

    internal fun statusFor(entry: DriverActivityEntry): Status {
        // Explicit result (success/failed/warning) wins when it is set.
        val result = entry.metadata["result"].orEmpty()
            .trim()
            .lowercase(Locale.US)
        statusFromResult(result)?.let { return it }

        // Action-based fallback when result is missing or unknown.
        val action = entry.action.trim().lowercase(Locale.US)
        return statusFromAction(action)
    }

    private fun statusFromResult(result: String): Status? = when (result) {
        "success", "ok" -> Status.SUCCESS
        "failed", "failure", "error" -> Status.ERROR
        "warn", "warning" -> Status.WARNING
        else -> null
    }

    /**
     * Markers are substring matches checked in this order, so error beats warning and warning
     * beats success. For example, "order_cancel_failed" contains both "cancel" and "failed" and
     * becomes ERROR. "cancelled" also matches "cancel".
     */
    private fun statusFromAction(action: String): Status = when {
        ERROR_ACTION_MARKERS.any { action.contains(it) } -> Status.ERROR
        WARNING_ACTION_MARKERS.any { action.contains(it) } -> Status.WARNING
        SUCCESS_ACTION_MARKERS.any { action.contains(it) } -> Status.SUCCESS
        else -> Status.INFO
    }

    /**
     * Only INFO uses the bright accent text colour; the other three statuses use the primary text
     * colour with their own background and icon.
     */
    private fun resolveStyle(status: Status): DriverBadgeView.Style = when (status) {
        Status.SUCCESS -> DriverBadgeView.Style(
            R.drawable.bg_badge_done,
            R.color.driver_text_primary,
            R.drawable.ic_toast_success,
        )
        Status.INFO -> DriverBadgeView.Style(
            R.drawable.bg_badge_active,
            R.color.driver_accent_bright,
            R.drawable.ic_toast_info,
        )
        Status.WARNING -> DriverBadgeView.Style(
            R.drawable.bg_badge_cancelled,
            R.color.driver_text_primary,
            R.drawable.ic_toast_warning,
        )
        Status.ERROR -> DriverBadgeView.Style(
            R.drawable.bg_badge_error,
            R.color.driver_text_primary,
            R.drawable.ic_toast_error,
        )
    }
}
