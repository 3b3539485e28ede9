/*
 * Stores crashes as JSON files, lists the stored ones oldest first, deletes them by id and
 * reshapes them into one batch object for upload. record names each file after the id it writes
 * inside it, so ids read back through pending can be passed to remove.
 */
package com.sysanex.driverapp.diagnostics

import android.content.Context
import java.io.File
import java.io.IOException
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Persists exceptions as JSON files under filesDir, one file per crash named by a random UUID.
 * Only the newest MAX_FILES files are kept.
 */
internal object CrashReportStore {
    private const val DIR_NAME = "crash_reports"
    /**
     * Longer stack traces keep only their first 32,000 characters.
     */
    private const val MAX_STACK_CHARS = 32_000
    private const val MAX_FILES = 20

    @Throws(IOException::class, JSONException::class)
    fun record(
        context: Context,
        throwable: Throwable,
        appVersion: String,
        osVersion: String,
    ) {
        val dir = dir(context)
        dir.mkdirs()
        val id = UUID.randomUUID().toString()
        val payload = JSONObject()
            .put("id", id)
            .put("occurredAt", Instant.now().toString())
            .put("exceptionClass", throwable::class.java.name)
            .put("message", throwable.message ?: "")
            .put("stackTrace", throwable.stackTraceToString().take(MAX_STACK_CHARS))
            .put("appVersion", appVersion)
            .put("osVersion", osVersion)
        File(dir, "$id.json").writeText(payload.toString())
        // Trimming runs after the write, so the new file counts toward the limit.
        trimOld(dir)
    }

    fun pending(context: Context): List<JSONObject> {
        val dir = dir(context)
        if (!dir.exists()) return emptyList()
        // Ordering uses modification time. Files that fail to parse are skipped but stay on disk.
        return dir.listFiles()
            ?.filter { it.isFile && it.name.endsWith(".json") }
            ?.sortedBy { it.lastModified() }
            ?.mapNotNull { runCatching { JSONObject(it.readText()) }.getOrNull() }
            ?: emptyList()
    }

    fun remove(context: Context, ids: Collection<String>) {
        val dir = dir(context)
        // An id with no matching file is ignored, because File.delete just returns false.
        ids.forEach { File(dir, "$it.json").delete() }
    }

    fun toBatchPayload(crashes: List<JSONObject>): JSONObject {
        val arr = JSONArray()
        for (crash in crashes) {
            // Blank text becomes null. org.json drops a key whose value is null, so empty optional
            // fields are left out of the batch. A missing exceptionClass becomes "Unknown".
            arr.put(
                JSONObject()
                    .put("occurredAt", crash.optString("occurredAt"))
                    .put("exceptionClass", crash.optString("exceptionClass", "Unknown"))
                    .put("message", crash.optString("message"))
                    .put("stackTrace", crash.optString("stackTrace").takeIf { it.isNotBlank() })
                    .put("appVersion", crash.optString("appVersion").takeIf { it.isNotBlank() })
                    .put("osVersion", crash.optString("osVersion").takeIf { it.isNotBlank() }),
            )
        }
        return JSONObject().put("crashes", arr)
    }

    private fun trimOld(dir: File) {
        val files = dir.listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() } ?: return
        val excess = files.size - MAX_FILES
        // With 23 files, excess is 3, so the three least recently modified files are deleted.
        if (excess > 0) files.take(excess).forEach { it.delete() }
    }

    private fun dir(context: Context) = File(context.applicationContext.filesDir, DIR_NAME)
}
