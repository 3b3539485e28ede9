/*
 * Keeps a short activity history on the device as one JSON array string in private shared
 * preferences. add builds a DriverActivityEntry with a generated id and the current time, puts its
 * JSON form ahead of the stored rows, trims the tail and writes the whole string back. snapshot
 * reads the same string and turns each object back into an entry, newest first. Both go through
 * readRaw, so missing or unreadable data behaves as an empty log.
 */
package com.sysanex.driverapp.activity

import android.content.Context
import android.content.SharedPreferences
import com.sysanex.driverapp.time.WireDateTimes
import com.sysanex.network.model.DriverActivityEntry
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lightweight on-device activity log kept in shared preferences, newest entry first and capped at
 * [MAX_ENTRIES] rows.
 */
object LocalAppActivityLog {
    private const val PREFS = "local_app_activity_log"
    private const val KEY_ENTRIES = "entries_json"
    /**
     * With 80 rows stored, an add yields 81 and the trim loop drops the last, oldest row, leaving
     * 80.
     */
    private const val MAX_ENTRIES = 80

    fun add(
        context: Context,
        action: String,
        label: String,
        source: String,
        metadata: Map<String, String> = emptyMap(),
        subjectType: String? = null,
        subjectId: String? = null,
    ) {
        // The "local-" prefix plus a random UUID gives each row its own id.
        val entry =
            DriverActivityEntry(
                id = "local-${UUID.randomUUID()}",
                occurredAt = WireDateTimes.formatUtcZNow(),
                action = action,
                label = label,
                source = source,
                subjectType = subjectType,
                subjectId = subjectId,
                metadata = metadata,
            )
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val old = readRaw(prefs)
        // The new row goes first, ahead of the stored ones.
        val array = JSONArray().put(entry.toJson())
        for (i in 0 until old.length()) array.put(old.get(i))
        while (array.length() > MAX_ENTRIES) {
            array.remove(array.length() - 1)
        }
        // The whole array replaces the previous value on every add, and apply writes it to disk
        // asynchronously.
        prefs.edit().putString(KEY_ENTRIES, array.toString()).apply()
    }

    fun snapshot(context: Context): List<DriverActivityEntry> {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = readRaw(prefs)
        val out = ArrayList<DriverActivityEntry>(raw.length())
        for (i in 0 until raw.length()) {
            // Elements that are not JSON objects are skipped rather than failing the whole read.
            val obj = raw.optJSONObject(i) ?: continue
            out.add(obj.toEntry())
        }
        return out
    }

    private fun readRaw(prefs: SharedPreferences): JSONArray {
        val json = prefs.getString(KEY_ENTRIES, null).orEmpty()
        if (json.isBlank()) return JSONArray()
        return try {
            JSONArray(json)
        } catch (e: Throwable) {
            // Unparseable stored text is treated as empty, so the next add overwrites it with a
            // fresh array.
            JSONArray()
        }
    }

    private fun DriverActivityEntry.toJson(): JSONObject =
        JSONObject().apply {
            put("id", id)
            put("occurredAt", occurredAt)
            put("action", action)
            put("label", label)
            put("source", source)
            // org.json removes a key whose value is null, so a null subjectType or subjectId is
            // simply absent from the stored object.
            put("subjectType", subjectType)
            put("subjectId", subjectId)
            put("metadata", JSONObject(metadata))
        }

    private fun JSONObject.toEntry(): DriverActivityEntry {
        val metaObj = optJSONObject("metadata")
        val metadata =
            mutableMapOf<String, String>().apply {
                if (metaObj != null) {
                    val keys = metaObj.keys()
                    while (keys.hasNext()) {
                        val k = keys.next()
                        // Each metadata value is read back as a string, and a missing metadata
                        // object gives an empty map.
                        put(k, metaObj.optString(k, ""))
                    }
                }
            }
        return DriverActivityEntry(
            id = optString("id"),
            occurredAt = optString("occurredAt"),
            action = optString("action"),
            label = optString("label"),
            source = optString("source"),
            subjectType = optString("subjectType").takeIf { it.isNotBlank() },
            subjectId = optString("subjectId").takeIf { it.isNotBlank() },
            metadata = metadata,
        )
    }
}
