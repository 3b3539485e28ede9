package com.sysanex.driverapp.upload

import org.json.JSONObject

/** Resolves the trip-capture enabled flag and interval from JSON. */
object TripCaptureDetailPolicy {

    const val DEFAULT_INTERVAL_SECONDS = 30

    private const val MS_PER_SECOND = 1000L

    data class Applied(
        val enabled: Boolean,
        val intervalMs: Long?,
    )

    /**
     * @param capture Capture block, or null when absent.
     * @param settingsRoot Settings JSON, or null.
     */
    fun resolve(capture: JSONObject?, settingsRoot: JSONObject?): Applied {
        /**
         * With no capture block, enabled comes from settings "tripCapture.enabled" (false if
         * missing), and no interval is applied.
         */
        if (capture == null) {
            return Applied(
                enabled = settingsTripCaptureEnabled(settingsRoot),
                intervalMs = null,
            )
        }
        /**
         * Zero or negative intervalSeconds is raised to 1 s. Examples: 0 gives 1000 ms, and a
         * missing key gives 30000 ms. Int times Long yields Long.
         */
        return Applied(
            enabled = capture.optBoolean("enabled", false),
            intervalMs = capture.optInt("intervalSeconds", DEFAULT_INTERVAL_SECONDS)
                .coerceAtLeast(1) * MS_PER_SECOND,
        )
    }

    fun settingsTripCaptureEnabled(settingsRoot: JSONObject?): Boolean =
        settingsRoot?.optJSONObject("tripCapture")
            ?.optBoolean("enabled", false) ?: false
}
