/*
 * Keeps an OSMDroid map and the trip text rows in step with GPS data. A full trail, such as
 * positions parsed from a trip detail JSON, replaces everything through applyTrailPoints. Single
 * fixes arrive through onLocationUpdate, which adds to the polyline, adds a trail dot, moves the
 * bus marker and refreshes the speed and position rows. The position label comes from a cache or
 * from a coroutine lookup on the activity's lifecycleScope. trailDots, the polyline, the marker
 * and the last fix are shared between both paths, and each dot is kept below the bus marker in the
 * overlay list.
 */
package com.sysanex.driverapp.trip

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.DriverTripActivity
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ActivityTripBinding
import com.sysanex.driverapp.location.GeoLocationLabelResolver
import com.sysanex.network.SysanexApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * OSMDroid: active trip polyline, fleet bus marker and short GPS breadcrumb trail.
 */
internal class TripGpsTrailHelper(
    private val activity: DriverTripActivity,
    private val binding: ActivityTripBinding,
    private val api: SysanexApi,
    private val polyline: Polyline,
    /** Caches resolved position labels per coordinate. */
    private val geoLabelResolver: GeoLocationLabelResolver = GeoLocationLabelResolver(),
) {

    /**
     * Caps on map overlays: the polyline keeps the newest 500 points and the trail keeps the
     * newest 120 dots.
     */
    companion object {
        const val MAX_POLYLINE_POINTS = 500
        const val MAX_TRAIL_DOTS = 120
        private const val TRAIL_FOCUS_ZOOM = 14.0

        /**
         * Parses the positions[] array of a trip detail JSON; entries without a
         * latitude or longitude are skipped.
         */
        fun parsePositionsFromTripDetailJson(detail: JSONObject): List<GeoPoint> {
            // A missing or non-array positions field gives an empty list, so applyTrailPoints
            // clears the map instead of failing.
            val arr = detail.optJSONArray("positions") ?: return emptyList()
            val out = ArrayList<GeoPoint>(arr.length())
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped like entries without coordinates.
                val o = arr.optJSONObject(i) ?: continue
                // NaN stands for a missing or non-numeric field, so an entry with latitude 1.0 and
                // no longitude is dropped.
                val lat = o.optDouble("latitude", Double.NaN)
                val lng = o.optDouble("longitude", Double.NaN)
                if (!lat.isNaN() && !lng.isNaN()) {
                    out.add(GeoPoint(lat, lng))
                }
            }
            return out
        }

        /**
         * Keep only the most recent points for OSMDroid.
         */
        fun trimPolylinePoints(points: List<GeoPoint>, maxPoints: Int = MAX_POLYLINE_POINTS): List<GeoPoint> =
            if (points.size <= maxPoints) points else points.takeLast(maxPoints)
    }

    /**
     * Set once the camera has zoomed to a fix, so later fixes move the marker without pulling the
     * camera back.
     */
    private var mapZoomedToUser = false
    /** Last GPS fix, shown by [applyStalePositionUi]. */
    private var lastFixLat: Double? = null
    /**
     * Both halves are set together by applyTrailPoints and onLocationUpdate.
     */
    private var lastFixLng: Double? = null
    /**
     * Created lazily from the first point shown, then only moved, never removed here.
     */
    var marker: Marker? = null
        private set
    /**
     * Oldest first; every entry is also in binding.map.overlays, so removal must touch both lists.
     */
    private val trailDots = mutableListOf<Marker>()
    /** The address lookup of the latest fix; a newer fix cancels it, so an older label never lands. */
    private var positionLookupJob: Job? = null

    fun parsePositionsFromTripDetail(detail: JSONObject): List<GeoPoint> =
        parsePositionsFromTripDetailJson(detail)

    /**
     * Replaces the polyline and trail dots with [points] and moves the bus marker to the last one.
     */
    fun applyTrailPoints(points: List<GeoPoint>, resetCamera: Boolean = true) {
        // Dots leave the overlays before the list is cleared; otherwise they would stay drawn with
        // no reference left to remove them.
        for (dot in trailDots) {
            binding.map.overlays.remove(dot)
        }
        trailDots.clear()

        // With no points the bus marker and last fix stay as they were; only the line and dots are
        // cleared.
        polyline.actualPoints.clear()
        if (points.isEmpty()) {
            binding.map.invalidate()
            updateTripSummaryGpsOnly()
            return
        }

        // For 700 points the polyline gets the newest 500 and the dots the newest 120 of those.
        val displayPoints = trimPolylinePoints(points, MAX_POLYLINE_POINTS)
        polyline.actualPoints.addAll(displayPoints)

        val tail = displayPoints.takeLast(MAX_TRAIL_DOTS)
        for (pt in tail) {
            addTrailDot(pt)
        }

        // The marker and the last fix follow the newest point, which is what applyStalePositionUi
        // shows next.
        val latest = displayPoints.last()
        if (marker == null) {
            marker = createBusMarker(latest).also { binding.map.overlays.add(it) }
        } else {
            marker!!.position = latest
        }

        lastFixLat = latest.latitude
        lastFixLng = latest.longitude

        // A reset also counts as the first zoom, so the next live fix does not zoom again.
        if (resetCamera) {
            binding.map.controller.setZoom(TRAIL_FOCUS_ZOOM)
            mapZoomedToUser = true
            binding.map.controller.animateTo(latest)
        }

        binding.map.invalidate()
        // The row shows the dot count and polyline point count after trimming.
        binding.textTripTrail.text = activity.getString(
            R.string.trip_trail_count,
            trailDots.size,
            polyline.actualPoints.size,
        )
        binding.textTripTrail.visibility = if (polyline.actualPoints.isEmpty()) View.GONE else View.VISIBLE
    }

    fun onLocationUpdate(
        latitude: Double,
        longitude: Double,
        speedKmh: Float?,
        motionStopped: Boolean,
    ) {
        val here = GeoPoint(latitude, longitude)
        lastFixLat = latitude
        lastFixLng = longitude

        // Each fix grows the line by one point, so trimming usually drops one point at most.
        polyline.addPoint(here)
        trimPolylineIfNeeded()
        addTrailDot(here)
        updateMarker(here)

        // Only the first fix handled here moves the camera.
        if (!mapZoomedToUser) {
            binding.map.controller.setZoom(TRAIL_FOCUS_ZOOM)
            mapZoomedToUser = true
            binding.map.controller.animateTo(here)
        }

        binding.map.invalidate()

        // Runs after the map update; the position row may then fill in later through a coroutine.
        updateTripSummaryFromLocation(latitude, longitude, speedKmh, motionStopped)
    }

    /**
     * Replays the GPS fix cached in [TripCaptureStatus] as a location update, if there is one.
     */
    fun applyCachedFixIfAvailable() {
        // The replay needs both coordinates; speed may stay null and then shows as not available.
        val lat = TripCaptureStatus.lastLatitude ?: return
        val lng = TripCaptureStatus.lastLongitude ?: return
        onLocationUpdate(
            latitude = lat,
            longitude = lng,
            speedKmh = TripCaptureStatus.lastSpeedKmh,
            motionStopped = TripCaptureStatus.lastMotionStopped,
        )
    }

    private fun updateMarker(here: GeoPoint) {
        if (marker == null) {
            marker = createBusMarker(here).also { binding.map.overlays.add(it) }
        } else {
            marker!!.position = here
        }
    }

    /**
     * The marker is not added to the overlays here; callers add it once and keep it in marker.
     */
    private fun createBusMarker(here: GeoPoint): Marker {
        val icon = ContextCompat.getDrawable(activity, R.drawable.ic_fleet_bus_ride)
        return Marker(binding.map).apply {
            position = here
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            this.icon = icon
            title = activity.getString(R.string.trip_active)
        }
    }

    /** Position, speed and trail count rows without a fix. */
    fun updateTripSummaryGpsOnly() {
        // Without fine location permission the row says so; otherwise it shows the waiting state.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            binding.textTripPosition.text = activity.getString(R.string.trip_no_location_perm)
            binding.textTripSpeed.text = activity.getString(R.string.trip_speed_na)
        } else {
            binding.textTripPosition.text = activity.getString(R.string.trip_position_waiting)
            binding.textTripSpeed.text = activity.getString(R.string.trip_speed_na)
        }
        binding.textTripTrail.text = activity.getString(
            R.string.trip_trail_count,
            trailDots.size,
            polyline.actualPoints.size,
        )
    }

    /** Re-applies trail count row without changing fix data. */
    fun refreshTrailSummary() {
        binding.textTripTrail.text = activity.getString(
            R.string.trip_trail_count,
            trailDots.size,
            polyline.actualPoints.size,
        )
        binding.textTripTrail.visibility = if (polyline.actualPoints.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Shows the last known coordinate/speed, or the waiting state when none is known. */
    fun applyStalePositionUi() {
        // The helper's own fix wins; TripCaptureStatus fills in only when this helper has seen
        // none.
        val lat = lastFixLat ?: TripCaptureStatus.lastLatitude
        val lng = lastFixLng ?: TripCaptureStatus.lastLongitude
        if (lat != null && lng != null) {
            binding.textTripPosition.text = activity.getString(R.string.trip_coords, lat, lng)
            val speed = TripCaptureStatus.lastSpeedKmh
            binding.textTripSpeed.text = when {
                speed == null -> activity.getString(R.string.trip_speed_na)
                // A stopped motion flag wins over a positive speed, so 12 km/h with motionStopped
                // shows as stopped.
                speed <= 0f || TripCaptureStatus.lastMotionStopped ->
                    activity.getString(R.string.trip_speed_stopped)
                else -> activity.getString(R.string.trip_speed_kmh, speed)
            }
            refreshTrailSummary()
            return
        }
        binding.textTripPosition.text = activity.getString(R.string.trip_position_waiting)
        binding.textTripSpeed.text = activity.getString(R.string.trip_speed_na)
        refreshTrailSummary()
    }

    private fun updateTripSummaryFromLocation(
        latitude: Double,
        longitude: Double,
        speedKmh: Float?,
        motionStopped: Boolean,
    ) {
        binding.textTripSpeed.text = when {
            speedKmh == null -> activity.getString(R.string.trip_speed_na)
            speedKmh <= 0f || motionStopped -> activity.getString(R.string.trip_speed_stopped)
            else -> activity.getString(R.string.trip_speed_kmh, speedKmh)
        }

        val coordsText = activity.getString(R.string.trip_coords, latitude, longitude)
        // The previous lookup is cancelled before the cache check, so a slower older lookup cannot
        // overwrite this fix's label.
        positionLookupJob?.cancel()
        // A blank cached label falls back to the plain coordinates.
        val cached = geoLabelResolver.labelIfFresh(latitude, longitude)
        if (cached != null) {
            binding.textTripPosition.text = cached.ifBlank { coordsText }
            refreshTrailSummary()
            return
        }

        binding.textTripPosition.text = activity.getString(R.string.trip_position_resolving)
        // Runs on lifecycleScope, so it ends with the activity; a failed call, through getOrNull,
        // also gives the coordinates.
        positionLookupJob = activity.lifecycleScope.launch {
            val settings = AppSettings.read(activity)
            val label = api.resolveGeoLocation(
                settings.apiBaseUrl,
                settings.bearerToken,
                latitude,
                longitude,
            ).getOrNull()
            val display = label?.ifBlank { coordsText } ?: coordsText
            // The label is stored even when it is only the coordinates, so labelIfFresh can return
            // it for these coordinates without another call.
            geoLabelResolver.remember(latitude, longitude, display)
            binding.textTripPosition.text = display
        }

        // Runs at once, not after the lookup finishes.
        refreshTrailSummary()
    }

    private fun trimPolylineIfNeeded() {
        val points = polyline.actualPoints
        // Removes from the front, which drops the oldest points first.
        while (points.size > MAX_POLYLINE_POINTS) {
            points.removeAt(0)
        }
    }

    private fun addTrailDot(here: GeoPoint) {
        // Without the drawable no dot is added and no old dots are trimmed.
        val dot = ContextCompat.getDrawable(activity, R.drawable.ic_trail_dot) ?: return
        // Bounds are at least 1 by 1, so a drawable with no intrinsic size still gets valid
        // bounds.
        dot.setBounds(0, 0, dot.intrinsicWidth.coerceAtLeast(1), dot.intrinsicHeight.coerceAtLeast(1))
        val dotMarker = Marker(binding.map).apply {
            position = here
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
            icon = dot
            title = ""
        }
        // Insert below the bus marker so the marker stays on top
        val markerIndex = marker?.let { binding.map.overlays.indexOf(it) } ?: -1
        val insertAt = if (markerIndex >= 0) markerIndex else binding.map.overlays.size
        binding.map.overlays.add(insertAt, dotMarker)
        trailDots.add(dotMarker)

        // Each dot is removed from the overlays as it leaves the list, keeping both at 120 at
        // most.
        while (trailDots.size > MAX_TRAIL_DOTS) {
            val old = trailDots.removeAt(0)
            binding.map.overlays.remove(old)
        }
    }
}
