/*
 * Persists a single trip draft in a private preferences file under fixed keys. read returns null
 * unless both ids are non-blank, so a cleared or partial draft counts as none, and missing labels
 * come back empty. save writes all four keys through one editor.
 */
package com.sysanex.driverapp.trip

import android.content.Context
import android.content.SharedPreferences

object TripDraftStore {
    private const val PREFS = "trip_draft"
    private const val KEY_ROUTE_ID = "travel_route_id"
    private const val KEY_BUS_ID = "bus_schema_id"
    private const val KEY_ROUTE_LABEL = "route_label"
    private const val KEY_BUS_LABEL = "bus_label"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun read(context: Context): TripDraft? {
        val p = prefs(context)
        val routeId = p.getString(KEY_ROUTE_ID, "").orEmpty()
        val busId = p.getString(KEY_BUS_ID, "").orEmpty()
        if (routeId.isBlank() || busId.isBlank()) return null
        return TripDraft(
            travelRouteId = routeId,
            busSchemaId = busId,
            routeLabel = p.getString(KEY_ROUTE_LABEL, "").orEmpty(),
            busLabel = p.getString(KEY_BUS_LABEL, "").orEmpty(),
        )
    }

    fun save(context: Context, draft: TripDraft) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new draft.
        prefs(context).edit()
            .putString(KEY_ROUTE_ID, draft.travelRouteId)
            .putString(KEY_BUS_ID, draft.busSchemaId)
            .putString(KEY_ROUTE_LABEL, draft.routeLabel)
            .putString(KEY_BUS_LABEL, draft.busLabel)
            .apply()
    }

    fun clear(context: Context) {
        // Removes every key in the file, not only the four used here.
        prefs(context).edit().clear().apply()
    }
}
