/*
 * Pairs a JPEG file with its trip, capturedAt string and clientCaptureId; coordinates default to
 * null.
 */
package com.sysanex.network

import java.io.File

data class TripCaptureUploadRequest(
    val tripId: String,
    val jpegFile: File,
    val capturedAt: String,
    val clientCaptureId: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
)
