/*
 * Styles a trip status badge: apply builds the localized label with DriverTripLabels.statusLabel,
 * picks a background, text colour and icon from the status and end time, and passes both to
 * DriverBadgeView.applyIconOnly. Cancellation is checked before completion, so a cancelled trip
 * that also has an end time still gets the cancelled style.
 */
package com.sysanex.driverapp.ui.common

import android.content.Context
import android.widget.TextView
import com.sysanex.driverapp.R

object DriverStatusBadge {
    fun apply(
        textView: TextView,
        context: Context,
        status: String,
        phase: String = "",
        endedAt: String = "",
    ) {
        val fullLabel = DriverTripLabels.statusLabel(context, status, phase)
        val style = resolveStyle(status, endedAt)
        DriverBadgeView.applyIconOnly(textView, fullLabel, style)
    }

    private fun resolveStyle(
        status: String,
        endedAt: String,
    ): DriverBadgeView.Style {
        val statusNorm = status.trim().lowercase()
        return when {
            statusNorm == "cancelled" || statusNorm == "canceled" ->
                DriverBadgeView.Style(
                    backgroundRes = R.drawable.bg_badge_cancelled,
                    textColorRes = R.color.driver_text_primary,
                    iconRes = R.drawable.ic_badge_cancel,
                )
            // isCompleted also treats any non-blank endedAt as done, so a trip whose status still
            // reads active but has an end time shows the check icon.
            DriverTripLabels.isCompleted(status, endedAt) ->
                DriverBadgeView.Style(
                    backgroundRes = R.drawable.bg_badge_done,
                    textColorRes = R.color.driver_text_primary,
                    iconRes = R.drawable.ic_badge_check,
                )
            else ->
                DriverBadgeView.Style(
                    backgroundRes = R.drawable.bg_badge_active,
                    textColorRes = R.color.driver_accent_bright,
                    iconRes = R.drawable.ic_badge_play,
                )
        }
    }
}
