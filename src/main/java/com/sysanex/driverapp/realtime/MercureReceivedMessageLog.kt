/*
 * Keeps a bounded in-memory history of received JSON payloads, newest first, each reduced to a few
 * trimmed text fields plus a capped raw preview. record builds an Entry, inserts it at the front,
 * drops the oldest beyond the cap, then notifies listeners; clear empties the history and notifies
 * the same way. Listeners take no arguments, so they call snapshot to get a copy of the current
 * list.
 */
package com.sysanex.driverapp.realtime

import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * UI / debugging: recently received SSE JSON payloads, newest first.
 */
object MercureReceivedMessageLog {
    data class Entry(
        val receivedAtMs: Long,
        /** Payload `event` field, empty when absent. */
        val event: String,
        /** Payload `type` field, empty when absent. */
        val type: String,
        val presentation: String,
        val style: String,
        val title: String,
        val body: String,
        val rawPreview: String
    )

    private const val MAX_ENTRIES = 100
    private const val RAW_PREVIEW_MAX = 2000

    private val entries = CopyOnWriteArrayList<Entry>()
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    fun snapshot(): List<Entry> = entries.toList()

    fun clear() {
        entries.clear()
        notifyListeners()
    }

    fun record(payload: JSONObject) {
        val ui = payload.optJSONObject("ui")
        // An explicit presentation wins; otherwise a non-empty ui.actions array makes it "modal",
        // and anything else, including a missing ui object, leaves it empty.
        var presentation = payload.optString("presentation", "").trim()
        if (presentation.isEmpty()) {
            presentation =
                if ((ui?.optJSONArray("actions")?.length() ?: 0) > 0) "modal" else ""
        }
        // Body is the first non-blank of content, body, then short; for example, content "  " with
        // body "Hi" yields "Hi".
        var body = payload.optString("content", "").trim()
        if (body.isEmpty()) {
            body = payload.optString("body", "").trim()
        }
        if (body.isEmpty()) {
            body = payload.optString("short", "").trim()
        }
        val rawFull = payload.toString()
        val entry =
            Entry(
                receivedAtMs = System.currentTimeMillis(),
                event = payload.optString("event", "").trim(),
                type = payload.optString("type", "").trim(),
                presentation = presentation,
                style = payload.optString("style", "").trim(),
                title = payload.optString("title", "").trim(),
                body = body,
                rawPreview =
                    if (rawFull.length <= RAW_PREVIEW_MAX) {
                        rawFull
                    } else {
                        // A 2500-character payload keeps its first 2000 characters plus the
                        // ellipsis, 2001 in all.
                        rawFull.take(RAW_PREVIEW_MAX) + "…"
                    }
            )
        // The lock makes the insert and trim one step against other record calls, so the 101st
        // entry removes exactly the oldest one.
        synchronized(entries) {
            entries.add(0, entry)
            while (entries.size > MAX_ENTRIES) {
                entries.removeAt(entries.lastIndex)
            }
        }
        notifyListeners()
    }

    private fun notifyListeners() {
        // Listeners run on the caller's thread before record or clear returns.
        listeners.forEach { it() }
    }
}
