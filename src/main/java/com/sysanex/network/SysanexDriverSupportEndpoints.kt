package com.sysanex.network

import org.json.JSONObject

private const val HTTP_OK = 200

private const val HTTP_NO_CONTENT = 204

/** Copies every non-null metadata entry as its string form. */
private fun parseMetadata(obj: JSONObject?): Map<String, String> {
    if (obj == null) return emptyMap()
    return buildMap {
        val keys = obj.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            val v = obj.opt(k)
            // JSONObject.NULL is a non-null sentinel for JSON null, so both checks are needed to
            // skip nulls.
            if (v != null && v != JSONObject.NULL) {
                put(k, v.toString())
            }
        }
    }
}
