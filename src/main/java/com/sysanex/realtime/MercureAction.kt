package com.sysanex.realtime

import org.json.JSONObject

/** One action button on a Mercure action notification. [kind] is the trimmed,
 * lower-cased [action], or empty when there is none. */
data class MercureAction(
    val id: String,
    val label: String,
    val style: String = "default",
    val action: String? = null,
    val method: String? = null,
    val url: String? = null,
    val payload: JSONObject = JSONObject(),
) {
    /**
     * Recomputed on each read; e.g. " Post " gives "post", and a missing action gives "".
     */
    val kind: String get() = action?.trim()?.lowercase().orEmpty()
}
