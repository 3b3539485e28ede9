package com.sysanex.driverapp.data

import android.content.Context
import java.io.File

/**
 * Owns the on-disk lifecycle of capture JPEGs.
 *
 * Files live at `filesDir/trips/<tripId>/captures/`, in the app's private internal storage.
 */
class TripCaptureFileStore(private val context: Context) {

    /** Directory holding captures for [tripId], created on demand. */
    fun tripDir(tripId: String): File {
        val dir = File(context.filesDir, "trips/$tripId/captures")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    /** A new file for a capture, named by its capture time. */
    fun newCaptureFile(tripId: String, capturedAtMs: Long = System.currentTimeMillis()): File =
        File(tripDir(tripId), "capture_$capturedAtMs.jpg")

    /** Deletes every file belonging to [tripId]. */
    fun deleteTripFiles(tripId: String) {
        // Removes the whole trips/<tripId> tree, not just captures.
        val dir = File(context.filesDir, "trips/$tripId")
        if (dir.exists()) dir.deleteRecursively()
    }

    /** Deletes a list of absolute file paths, ignoring failures. */
    fun deletePaths(paths: List<String>) {
        // runCatching swallows exceptions; missing files just make delete return false.
        paths.forEach { path -> runCatching { File(path).delete() } }
    }

    companion object {
        /**
         * Keeps the application context, so a long-lived store never holds an Activity.
         */
        fun forApp(context: Context) = TripCaptureFileStore(context.applicationContext)
    }
}
