/*
 * Turns trip start and end times, an optional boarding-estimate JSON object and each passenger's
 * boarded and alighted times into one sorted list of timeline events. A milestone helper and a
 * per-passenger helper build the rows, and both return null for a blank or unparseable timestamp.
 * A missing fact therefore drops its row instead of failing the whole timeline.
 */
package com.sysanex.driverapp.trip

import com.sysanex.driverapp.time.WireDateTimes
import java.time.Instant
import org.json.JSONObject

/**
 * Builds a trip timeline from trip milestones and roster rows, ordered by time, kind and passenger name.
 */
object PassengerTimelineBuilder {

    /**
     * With blank start and end times and no estimate, no milestone rows are built, so only
     * passenger boarded and alighted rows remain.
     */
    fun build(passengers: List<TripPassengerRow>): List<PassengerTimelineEvent> =
        build(startedAt = "", endedAt = "", boardingEstimate = null, passengers = passengers)

    fun build(
        startedAt: String,
        endedAt: String,
        boardingEstimate: JSONObject?,
        passengers: List<TripPassengerRow>,
    ): List<PassengerTimelineEvent> {
        val events = mutableListOf<PassengerTimelineEvent>()

        milestone(PassengerTimelineKind.Started, startedAt)?.let { events += it }
        // Boarding reuses startedAt, so it always shares the Started timestamp and sorts right
        // after it by ordinal.
        milestone(PassengerTimelineKind.Boarding, startedAt)?.let { events += it }

        val departAt = boardingEstimate
            ?.optString("estimatedDepartAt", "")
            .orEmpty()
        // A null, absent or negative count yields no detail, because optInt falls back to -1; a
        // count of 12 gives "expected:12".
        val expectedPax = boardingEstimate
            ?.let { if (it.isNull("expectedPassengerCount")) null else it.optInt("expectedPassengerCount", -1) }
            ?.takeIf { it >= 0 }
        val departDetail = expectedPax?.let { "expected:$it" }.orEmpty()
        milestone(PassengerTimelineKind.Departure, departAt, departDetail)?.let { events += it }

        for (p in passengers) {
            eventFor(p, PassengerTimelineKind.Boarded, p.boardedAt, p.boardingStopLabel)?.let { events += it }
            eventFor(p, PassengerTimelineKind.Alighted, p.alightedAt, p.alightingStopLabel)?.let { events += it }
        }

        milestone(PassengerTimelineKind.Ended, endedAt)?.let { events += it }

        // Milestones carry an empty passengerName, so a milestone and a passenger row are told
        // apart here only when kind and time are equal.
        return events.sortedWith(
            compareBy(
                { it.epochMs },
                { it.kind.ordinal },
                { it.passengerName },
            ),
        )
    }

    private fun milestone(
        kind: PassengerTimelineKind,
        iso: String,
        detailLine: String = "",
    ): PassengerTimelineEvent? {
        // The return inside ifBlank exits milestone itself, and the trimmed text is kept as
        // recordedAtIso.
        val raw = iso.trim().ifBlank { return null }
        val epoch = parseEpochMs(raw) ?: return null
        return PassengerTimelineEvent(
            kind = kind,
            recordedAtIso = raw,
            epochMs = epoch,
            clockTime = formatClock(epoch),
            detailLine = detailLine,
        )
    }

    private fun eventFor(
        passenger: TripPassengerRow,
        kind: PassengerTimelineKind,
        iso: String,
        stopLabel: String,
    ): PassengerTimelineEvent? {
        val raw = iso.trim().ifBlank { return null }
        val epoch = parseEpochMs(raw) ?: return null
        // Falls back from displayName to title to id, and finally to a dash when all three are
        // blank.
        val name = passenger.displayName.ifBlank {
            passenger.title.ifBlank { passenger.id.ifBlank { "—" } }
        }
        return PassengerTimelineEvent(
            kind = kind,
            passengerId = passenger.id,
            passengerName = name,
            recordedAtIso = raw,
            epochMs = epoch,
            clockTime = formatClock(epoch),
            stopLabel = stopLabel.trim(),
            seatSlotNumber = passenger.seatSlotNumber,
            fareCents = if (kind == PassengerTimelineKind.Boarded) passenger.fareCents else 0,
        )
    }

    fun parseEpochMs(iso: String): Long? = WireDateTimes.parseEpochMs(iso)

    private fun formatClock(epochMs: Long): String =
        WireDateTimes.formatForDevice(Instant.ofEpochMilli(epochMs), "HH:mm")
}
