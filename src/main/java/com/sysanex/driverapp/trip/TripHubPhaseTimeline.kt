/*
 * Builds a vertical timeline of trip steps inside a LinearLayout and rebuilds every row on each
 * bind call. currentStep maps the trip phase to one step. Rows whose enum ordinal is below it
 * count as past, and later rows count as future; this choice sets the title colour, the weight and
 * the dot tint. The clock column shows the state's live label on the current row, and otherwise an
 * HH:mm time taken from the state's timestamps. liveClockForPhase produces that live label: a
 * countdown while boarding and elapsed time after that, which callers place in the state before
 * binding.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ItemTripPhaseTimelineBinding
import com.sysanex.driverapp.time.WireDateTimes
import java.time.Instant
import java.util.Locale

/**
 * Circle + vertical rail timeline.
 * The departure row hosts the primary trip action button inline.
 */
object TripHubPhaseTimeline {

    /**
     * Enum declaration order is both the row order and the order that the ordinal-based isPast
     * check relies on.
     */
    fun steps(): List<HubPhaseStep> = HubPhaseStep.entries

    /**
     * Completed shares InTransit's step, so a finished trip still highlights that row. TripCreated
     * and Boarding are never returned, so they never render as current.
     */
    fun currentStep(phase: TripPhase): HubPhaseStep = when (phase) {
        TripPhase.BoardingAtOrigin -> HubPhaseStep.Departure
        TripPhase.InTransit, TripPhase.Completed -> HubPhaseStep.InTransit
    }

    fun title(context: Context, step: HubPhaseStep): String = when (step) {
        HubPhaseStep.TripCreated -> context.getString(R.string.trip_timeline_created)
        HubPhaseStep.Boarding -> context.getString(R.string.trip_timeline_boarding)
        HubPhaseStep.Departure -> context.getString(R.string.trip_timeline_departure)
        HubPhaseStep.InTransit -> context.getString(R.string.trip_phase_in_transit)
    }

    /**
     * @param departButton optional action button shown in the departure row while that row is current.
     */
    fun bind(container: LinearLayout, state: HubPhaseTimelineState, departButton: View?) {
        val context = container.context
        val inflater = LayoutInflater.from(context)
        val current = currentStep(state.phase)
        val steps = steps()

        // The button is detached from any previous row first, because a View that still has a
        // parent cannot be added to another ViewGroup. It is also hidden, so it stays gone when
        // the departure row is not current on this bind.
        departButton?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.visibility = View.GONE
        }

        // All rows are discarded and re-inflated on every bind, so no per-row state survives
        // between calls.
        container.removeAllViews()
        steps.forEachIndexed { index, step ->
            val row = ItemTripPhaseTimelineBinding.inflate(inflater, container, false)
            val isCurrent = step == current
            // For example, when Departure is current, every step with a smaller ordinal is drawn
            // as past.
            val isPast = step.ordinal < current.ordinal

            row.textPhaseTitle.text = title(context, step)
            row.textPhaseTitle.setTextColor(
                ContextCompat.getColor(
                    context,
                    if (isCurrent) R.color.driver_text_primary else R.color.driver_text_muted
                )
            )
            row.textPhaseTitle.typeface =
                if (isCurrent) android.graphics.Typeface.DEFAULT_BOLD else android.graphics.Typeface.DEFAULT

            applyDot(row, context, isCurrent, isPast)

            // The rail is hidden above the first dot and below the last one, so the line ends at
            // the outer circles. INVISIBLE keeps the layout space that GONE would remove.
            row.viewRailTop.visibility =
                if (index == 0) View.INVISIBLE else View.VISIBLE
            row.viewRailBottom.visibility =
                if (index == steps.lastIndex) View.INVISIBLE else View.VISIBLE

            row.textPhaseClock.text = clockFor(context, step, isCurrent, state)
            row.textPhaseSubtitle.visibility = View.GONE

            // The button is only attached when Departure is current, which happens only for
            // BoardingAtOrigin.
            if (step == HubPhaseStep.Departure && isCurrent && departButton != null) {
                row.titleActionSlot.addView(departButton)
                departButton.visibility = View.VISIBLE
            }

            container.addView(row.root)
        }
    }

    private fun clockFor(
        context: Context,
        step: HubPhaseStep,
        isCurrent: Boolean,
        state: HubPhaseTimelineState,
    ): String {
        val liveClock = state.liveClockLabel
        // The live label is used only on the current row. Other rows, or a blank label, fall back
        // to a timestamp.
        if (isCurrent && !liveClock.isNullOrBlank()) return liveClock
        // TripCreated, Boarding and InTransit all show startedAtMs. Only Departure uses the parsed
        // estimate, which can be null and then shows a dash.
        val epochMs = when (step) {
            HubPhaseStep.TripCreated -> state.startedAtMs
            HubPhaseStep.Boarding -> state.startedAtMs
            HubPhaseStep.Departure -> state.estimatedDepartAtIso?.let { WireDateTimes.parseEpochMs(it) }
            HubPhaseStep.InTransit -> state.startedAtMs
        }
        return formatClock(context, epochMs)
    }

    private fun applyDot(
        row: ItemTripPhaseTimelineBinding,
        context: Context,
        isCurrent: Boolean,
        isPast: Boolean,
    ) {
        // Current is checked before past, so a row never gets both tints.
        val colorRes = when {
            isCurrent -> R.color.driver_accent_bright
            isPast -> R.color.seat_free_stroke
            else -> R.color.driver_field_stroke
        }
        row.viewDot.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(context, colorRes))
    }

    /**
     * Live clock label for the current phase (boarding countdown / in-transit elapsed).
     */
    fun liveClockForPhase(
        phase: TripPhase,
        estimatedDepartAtIso: String?,
        startedAtMs: Long?,
        nowMs: Long = System.currentTimeMillis(),
    ): String = when (phase) {
        TripPhase.BoardingAtOrigin -> countdownClock(estimatedDepartAtIso, nowMs)
        TripPhase.InTransit, TripPhase.Completed -> {
            // A missing start makes the elapsed time zero. coerceAtLeast keeps a start later than
            // nowMs from producing a negative duration.
            val start = startedAtMs ?: nowMs
            TripElapsedFormatter.format((nowMs - start).coerceAtLeast(0L))
        }
    }

    fun countdownClock(estimatedDepartAtIso: String?, nowMs: Long): String {
        val depart = estimatedDepartAtIso?.let { WireDateTimes.parseEpochMs(it) }
            ?: return "—"
        val remaining = depart - nowMs
        // After the estimated departure time has passed, the countdown stays at 0:00 instead of
        // going negative.
        if (remaining <= 0L) return "0:00"
        return formatRemaining(remaining)
    }

    /**
     * For example, 3,725,400 ms is 3725 s, which gives h=1, m=2, s=5 and the text "1:02:05".
     * 65,000 ms has no hours and gives "1:05". Locale.US keeps the digits ASCII on every device.
     */
    fun formatRemaining(remainingMs: Long): String {
        val totalSec = (remainingMs / MS_PER_SECOND).coerceAtLeast(0L)
        val h = totalSec / SECONDS_PER_HOUR
        val m = (totalSec % SECONDS_PER_HOUR) / SECONDS_PER_MINUTE
        val s = totalSec % SECONDS_PER_MINUTE
        return if (h > 0) {
            String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        } else {
            String.format(Locale.US, "%d:%02d", m, s)
        }
    }

    private fun formatClock(context: Context, epochMs: Long?): String {
        // Zero or negative epoch values are treated as unset, the same as null.
        if (epochMs == null || epochMs <= 0L) return "—"
        val instant = Instant.ofEpochMilli(epochMs)
        // If the device formatter returns blank, a string resource is shown instead.
        return WireDateTimes.formatForDevice(instant, "HH:mm")
            .ifBlank { context.getString(R.string.boarding_pick_time) }
    }

    private const val MS_PER_SECOND = 1000L

    private const val SECONDS_PER_MINUTE = 60L

    private const val SECONDS_PER_HOUR = 3600L
}
