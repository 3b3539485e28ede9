/*
 * Returns the id saved under one prefs key, or generates a random UUID and saves it on first use.
 */
package com.sysanex.driverapp.diagnostics

import android.content.Context
import java.util.UUID

/** Stable per-install device id, kept in shared prefs. */
object DeviceIdStore {

    private const val PREFS = "driver_prefs"
    private const val KEY_DEVICE_ID = "st_device_id"

    fun getOrCreate(context: Context): String {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A stored value that is blank after trimming counts as absent and gets replaced.
        val existing = prefs.getString(KEY_DEVICE_ID, null)?.trim().orEmpty()
        if (existing.isNotEmpty()) return existing
        val created = UUID.randomUUID().toString()
        // apply() writes asynchronously, so the new id is returned before it reaches disk.
        prefs.edit().putString(KEY_DEVICE_ID, created).apply()
        return created
    }
}
