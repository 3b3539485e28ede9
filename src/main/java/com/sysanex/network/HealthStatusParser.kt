/*
 * Turns a health status JSON body into a HealthStatusDto, using empty strings for missing text
 * fields and null for an absent last_migration.
 */
package com.sysanex.network

import com.sysanex.network.model.HealthStatusDto
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the JSON body of the health status response.
 */
object HealthStatusParser {

    /**
     * Only malformed JSON throws; a valid object with missing keys still parses.
     */
    @Throws(JSONException::class)
    fun parse(body: String): HealthStatusDto {
        val o = JSONObject(body)
        return HealthStatusDto(
            status = o.optString("status", ""),
            version = o.optString("version", ""),
            createdAt = o.optString("created_at", ""),
            lastMigration = if (o.has("last_migration") && !o.isNull("last_migration")) {
                // The has and isNull guard is needed because optString would turn a JSON null into
                // the text "null".
                o.optString("last_migration")
            } else {
                null
            },
            timestamp = o.optString("timestamp", ""),
        )
    }
}
