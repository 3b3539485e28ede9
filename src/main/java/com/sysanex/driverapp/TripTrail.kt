/*
 * Hands the trail points to gpsTrail, together with whether the map polyline currently has no
 * points.
 */
package com.sysanex.driverapp

import org.osmdroid.util.GeoPoint

internal fun DriverTripActivity.applyTripTrail(pts: List<GeoPoint>) {
    gpsTrail.applyTrailPoints(pts, polyline.actualPoints.isEmpty())
}
