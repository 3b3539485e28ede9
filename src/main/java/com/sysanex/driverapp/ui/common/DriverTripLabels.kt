/*
 * Turns wire-format timestamps and trip status and phase strings into display text, using the
 * device's default zone and locale. Both date formatters parse with WireDateTimes.parseEpochMs,
 * show a dash for blank input and fall back to the raw string when parsing fails. statusLabel and
 * isCompleted are also used by DriverStatusBadge.
 */
package com.sysanex.driverapp.ui.common

import android.content.Context
import com.sysanex.driverapp.R
import com.sysanex.driverapp.time.WireDateTimes
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** Localized status / date labels for trip surfaces. */
object DriverTripLabels {
    /**
     * Dates fewer than this many days back show a weekday name instead of a day and month.
     */
    private const val RECENT_DAYS_THRESHOLD = 7L

    /** Date label relative to today, followed by the time of day. */
    fun formatTripInstant(context: Context, iso: String): String {
        if (iso.isBlank()) return "—"
        // A string that does not parse is shown as it is rather than hidden.
        val epochMs = WireDateTimes.parseEpochMs(iso) ?: return iso
        val zone = ZoneId.systemDefault()
        val dateTime = Instant.ofEpochMilli(epochMs).atZone(zone)
        val date = dateTime.toLocalDate()
        val today = LocalDate.now(zone)
        val time = WireDateTimes.formatForDevice(Instant.ofEpochMilli(epochMs), "HH:mm", zone)

        return when {
            date == today -> context.getString(R.string.trip_date_today, time)
            date == today.minusDays(1) -> context.getString(R.string.trip_date_yesterday, time)
            // Reached only for dates at least two days back: with today a Friday, last Sunday is 5
            // days back and shows its weekday. A future date gives a negative count and also lands
            // here.
            ChronoUnit.DAYS.between(date, today) < RECENT_DAYS_THRESHOLD ->
                context.getString(
                    R.string.trip_date_weekday,
                    date.format(DateTimeFormatter.ofPattern("EEE", Locale.getDefault())),
                    time,
                )
            date.year == today.year ->
                date.format(DateTimeFormatter.ofPattern("d MMM", Locale.getDefault())) + " · " + time
            else ->
                date.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault())) + " · " + time
        }
    }

    /** Compact date: time for today, "yesterday", otherwise day and month. */
    fun formatTripListDate(context: Context, iso: String): String {
        if (iso.isBlank()) return "—"
        val epochMs = WireDateTimes.parseEpochMs(iso) ?: return iso
        val zone = ZoneId.systemDefault()
        val instant = Instant.ofEpochMilli(epochMs)
        val date = instant.atZone(zone).toLocalDate()
        val today = LocalDate.now(zone)
        return when {
            // Today shows only the time. There is no weekday tier here, so a date two days back
            // already shows day and month.
            date == today -> WireDateTimes.formatForDevice(instant, "HH:mm", zone)
            date == today.minusDays(1) -> context.getString(R.string.trip_date_yesterday_short)
            date.year == today.year ->
                date.format(DateTimeFormatter.ofPattern("d MMM", Locale.getDefault()))
            else ->
                date.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault()))
        }
    }

    fun statusLabel(
        context: Context,
        status: String,
        phase: String = "",
    ): String =
        when (status.trim().lowercase()) {
            "active" -> context.getString(R.string.trip_status_active)
            "completed" -> context.getString(R.string.trip_status_done)
            "cancelled", "canceled" -> context.getString(R.string.trip_status_cancelled)
            else -> {
                // Unknown statuses fall back to the phase. Known phases map to strings, and others
                // are split on underscores and capitalised, so "waiting_for_load" becomes "Waiting
                // for load". A blank phase shows the raw status, or a dash if that is blank too.
                val phaseNorm = phase.trim().lowercase()
                when (phaseNorm) {
                    "boarding_at_origin" -> context.getString(R.string.trip_status_boarding)
                    "in_transit" -> context.getString(R.string.trip_status_transit)
                    else ->
                        phaseNorm.replace('_', ' ')
                            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                            .ifBlank { status.ifBlank { "—" } }
                }
            }
        }

    /**
     * Unlike statusLabel, this does not lowercase first, so existing capitals are kept.
     */
    fun phaseLabel(phase: String): String =
        phase.trim().replace('_', ' ')
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            .ifBlank { "—" }

    /**
     * Any non-blank endedAt counts as completed, whatever the status.
     */
    fun isCompleted(
        status: String,
        endedAt: String,
    ): Boolean = status.equals("completed", ignoreCase = true) || endedAt.isNotBlank()
}
