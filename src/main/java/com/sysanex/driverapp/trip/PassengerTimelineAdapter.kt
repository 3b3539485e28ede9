/*
 * RecyclerView adapter that draws a trip timeline of passenger and trip events as rows. Each row
 * has a coloured dot, rail segments, a clock time, a title, an optional meta line and an optional
 * fare. submit replaces the whole list and rebinds every row. onBindViewHolder picks a title, an
 * action label, meta text and a dot colour for the event's kind. Trip-level kinds use fixed labels
 * as titles. Boarded and Alighted use the passenger's name as the title and put the action, stop
 * and seat in the meta line. The when expressions over PassengerTimelineKind have no else branch,
 * so adding a kind will not compile until each mapping handles it.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ItemPassengerTimelineBinding

class PassengerTimelineAdapter : RecyclerView.Adapter<PassengerTimelineAdapter.VH>() {
    private val items = mutableListOf<PassengerTimelineEvent>()

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not affect the rows. Redrawing everything keeps the rail ends correct when the first or last
     * item changes.
     */
    fun submit(data: List<PassengerTimelineEvent>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the same value as getItemCount, for callers outside the RecyclerView machinery.
     */
    fun count(): Int = items.size

    class VH(val binding: ItemPassengerTimelineBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemPassengerTimelineBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val event = items[position]
        val ctx = holder.itemView.context

        val title = titleFor(ctx, event)
        val action = actionFor(ctx, event.kind)

        holder.binding.textName.text = title
        holder.binding.textClock.text = event.clockTime

        val meta = metaFor(ctx, event, action)
        // Meta is hidden when blank or when it repeats the title in any letter case. The text is
        // also cleared, so a recycled row keeps no stale meta.
        if (meta.isBlank() || meta.equals(title, ignoreCase = true)) {
            holder.binding.textMeta.visibility = View.GONE
            holder.binding.textMeta.text = ""
        } else {
            holder.binding.textMeta.visibility = View.VISIBLE
            holder.binding.textMeta.text = meta
        }

        bindFare(holder.binding, event.fareCents)

        holder.binding.viewDot.backgroundTintList = ColorStateList.valueOf(dotColor(ctx, event.kind))

        // The first row hides its top rail and the last row its bottom rail, so the line runs only
        // between dots. A single-item list hides both.
        holder.binding.viewRailTop.visibility =
            if (position == 0) View.INVISIBLE else View.VISIBLE
        holder.binding.viewRailBottom.visibility =
            if (position == items.lastIndex) View.INVISIBLE else View.VISIBLE

        // Screen readers hear the action, title and clock in one description instead of each text
        // view separately.
        holder.binding.root.contentDescription =
            ctx.getString(
                R.string.trip_timeline_event_content_desc,
                action,
                title,
                event.clockTime,
            )
    }

    /**
     * For the four trip-level kinds the title equals the action label. In those rows, the meta
     * line is then empty except for Departure.
     */
    private fun titleFor(ctx: Context, event: PassengerTimelineEvent): String =
        when (event.kind) {
            PassengerTimelineKind.Started -> ctx.getString(R.string.trip_timeline_started)
            PassengerTimelineKind.Boarding -> ctx.getString(R.string.trip_timeline_boarding)
            PassengerTimelineKind.Departure -> ctx.getString(R.string.trip_timeline_departure)
            PassengerTimelineKind.Ended -> ctx.getString(R.string.trip_timeline_ended)
            PassengerTimelineKind.Boarded,
            PassengerTimelineKind.Alighted,
            -> event.passengerName
        }

    private fun actionFor(ctx: Context, kind: PassengerTimelineKind): String =
        when (kind) {
            PassengerTimelineKind.Started -> ctx.getString(R.string.trip_timeline_started)
            PassengerTimelineKind.Boarding -> ctx.getString(R.string.trip_timeline_boarding)
            PassengerTimelineKind.Departure -> ctx.getString(R.string.trip_timeline_departure)
            PassengerTimelineKind.Ended -> ctx.getString(R.string.trip_timeline_ended)
            PassengerTimelineKind.Boarded -> ctx.getString(R.string.trip_timeline_boarded)
            PassengerTimelineKind.Alighted -> ctx.getString(R.string.trip_timeline_alighted)
        }

    /**
     * For Boarded or Alighted with a stop and seat 3, parts are the action, the stop label and the
     * seat text, joined with " · ". A blank stop and seat 0 leave just the action.
     */
    private fun metaFor(ctx: Context, event: PassengerTimelineEvent, action: String): String =
        when (event.kind) {
            PassengerTimelineKind.Boarded,
            PassengerTimelineKind.Alighted,
            -> {
                val parts = ArrayList<String>()
                parts.add(action)
                if (event.stopLabel.isNotBlank()) parts.add(event.stopLabel)
                if (event.seatSlotNumber > 0) {
                    parts.add(ctx.getString(R.string.trip_timeline_seat, event.seatSlotNumber))
                }
                parts.joinToString(" · ")
            }
            PassengerTimelineKind.Departure -> {
                // Departure events carry the expected passenger count as "expected:<n>"
                val expected =
                    event.detailLine.removePrefix("expected:").toIntOrNull()
                if (expected != null && expected >= 0) {
                    ctx.getString(R.string.trip_detail_expected_pax, expected)
                } else {
                    ""
                }
            }
            else -> ""
        }

    /**
     * A fare of zero or below hides the fare view.
     */
    private fun bindFare(binding: ItemPassengerTimelineBinding, fareCents: Int) {
        if (fareCents > 0) {
            binding.textFare.visibility = View.VISIBLE
            binding.textFare.text = TripPassengerRow.formatFareCents(fareCents)
        } else {
            binding.textFare.visibility = View.GONE
        }
    }

    /**
     * Started, Boarding and Boarded use the free-seat stroke colour. Departure uses the bright
     * accent. Ended and Alighted use the taken-seat stroke colour.
     */
    private fun dotColor(ctx: Context, kind: PassengerTimelineKind): Int =
        ContextCompat.getColor(
            ctx,
            when (kind) {
                PassengerTimelineKind.Started,
                PassengerTimelineKind.Boarding,
                PassengerTimelineKind.Boarded,
                -> R.color.seat_free_stroke
                PassengerTimelineKind.Departure -> R.color.driver_accent_bright
                PassengerTimelineKind.Ended,
                PassengerTimelineKind.Alighted,
                -> R.color.seat_taken_stroke
            },
        )
}
