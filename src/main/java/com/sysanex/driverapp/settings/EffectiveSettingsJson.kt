/*
 * Reads the driver app mode and etag from an effective-settings JSON object, and flattens the
 * whole object into ordered key/value pairs. Flattening recurses through objects in sorted key
 * order, joining keys with dots and array indexes as [i]. Empty containers become "{}" or "[]",
 * and JSON null becomes "null". Example: {"b":{"c":[1]},"a":{}} yields a={} then b.c[0]=1.
 */
package com.sysanex.driverapp.settings

import org.json.JSONArray
import org.json.JSONObject

/** Effektív beállítások JSON segédfüggvények. */
object EffectiveSettingsJson {
    fun parseMode(root: JSONObject?): DriverAppMode {
        if (root == null) return DriverAppMode.PROD
        val raw =
            when {
                // The camelCase key is checked first. An explicit JSON null is skipped, so lookup
                // falls through to the snake_case key or to an empty string, which maps to PROD.
                root.has("driverAppMode") && !root.isNull("driverAppMode") ->
                    root.optString("driverAppMode", "")
                root.has("driver_app_mode") && !root.isNull("driver_app_mode") ->
                    root.optString("driver_app_mode", "")
                else -> ""
            }
        return DriverAppMode.fromStored(raw)
    }

    fun parseEtag(root: JSONObject?): String = root?.optString("etag", "")?.trim().orEmpty()

    /** Lapos kulcs → szöveges érték. */
    fun flatten(root: JSONObject?): List<Pair<String, String>> {
        if (root == null) return emptyList()
        // Insertion order follows the traversal. If two paths collide, such as a key "a.b" and a
        // nested a.b, the later write replaces the value but keeps the first position.
        val out = LinkedHashMap<String, String>()
        flattenInto(root, "", out)
        return out.entries.map { it.key to it.value }
    }

    private fun flattenInto(value: Any?, prefix: String, out: MutableMap<String, String>) {
        when (value) {
            null, JSONObject.NULL -> putLeaf(prefix, "null", out)
            is JSONObject -> flattenObject(value, prefix, out)
            is JSONArray -> flattenArray(value, prefix, out)
            else -> putLeaf(prefix, value.toString(), out)
        }
    }

    private fun flattenObject(value: JSONObject, prefix: String, out: MutableMap<String, String>) {
        val keys = value.keys().asSequence().sorted().toList()
        if (keys.isEmpty()) {
            putLeaf(prefix, "{}", out)
            return
        }
        for (key in keys) {
            // A blank prefix marks the root, so top-level keys get no leading dot.
            val childPrefix = if (prefix.isBlank()) key else "$prefix.$key"
            flattenInto(value.opt(key), childPrefix, out)
        }
    }

    private fun flattenArray(value: JSONArray, prefix: String, out: MutableMap<String, String>) {
        if (value.length() == 0) {
            putLeaf(prefix, "[]", out)
            return
        }
        for (i in 0 until value.length()) {
            flattenInto(value.opt(i), "${prefix}[$i]", out)
        }
    }

    private fun putLeaf(prefix: String, display: String, out: MutableMap<String, String>) {
        // The blank root prefix is dropped, so an empty root object flattens to an empty list
        // instead of a single "{}" entry.
        if (prefix.isNotBlank()) {
            out[prefix] = display
        }
    }
}
