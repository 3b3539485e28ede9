/*
 * Converts backend timestamps between text and Instant values. Parsing tries a strict ISO-8601
 * instant first, then two offset patterns, and gives null when nothing matches. Wire output is
 * always ISO_INSTANT text in UTC, while formatForDevice renders with a caller-chosen pattern, zone
 * and locale.
 */
package com.sysanex.driverapp.time

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

/**
 * Parses/formats backend timestamps. Wire format is ISO-8601 UTC ("Z").
 */
object WireDateTimes {

    /**
     * Tried in order: the first pattern rejects a fractional part such as ".123", so such input
     * falls through to the second.
     */
    private val legacyOffsetParsers = listOf(
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        },
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        },
    )

    fun parseInstant(iso: String): Instant? {
        val trimmed = iso.trim()
        // Whitespace-only input returns null before any parser runs.
        if (trimmed.isBlank()) return null
        // A failed strict parse becomes null here and control moves to the legacy parsers.
        runCatching { Instant.parse(trimmed) }.getOrNull()?.let { return it }
        for (parser in legacyOffsetParsers) {
            // SimpleDateFormat is not thread-safe, so each parser is used by one thread at a time.
            val parsed = runCatching { synchronized(parser) { parser.parse(trimmed) } }.getOrNull() ?: continue
            return Instant.ofEpochMilli(parsed.time)
        }
        // No pattern matched.
        return null
    }

    /**
     * Null from parseInstant passes through unchanged.
     */
    fun parseEpochMs(iso: String): Long? = parseInstant(iso)?.toEpochMilli()

    /**
     * ISO_INSTANT adds fraction digits only when the value has a nonzero fraction.
     */
    fun formatUtcZ(instant: Instant): String =
        DateTimeFormatter.ISO_INSTANT.format(instant)

    fun formatUtcZ(epochMs: Long): String = formatUtcZ(Instant.ofEpochMilli(epochMs))

    fun formatUtcZNow(): String = formatUtcZ(Instant.now())

    /**
     * Builds a new formatter on each call, so an invalid pattern throws here.
     */
    fun formatForDevice(
        instant: Instant,
        pattern: String,
        zone: ZoneId = ZoneId.systemDefault(),
        locale: Locale = Locale.getDefault(),
    ): String =
        DateTimeFormatter.ofPattern(pattern, locale).withZone(zone).format(instant)
}
