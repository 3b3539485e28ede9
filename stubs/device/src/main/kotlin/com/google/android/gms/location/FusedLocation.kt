// Stand-in for Google Play services' fused location provider (com.google.android.gms.location):
// Play services do not run here. It holds only the classes and members the app calls, and hands on
// the fixes of Android's own LocationManager (GPS provider): under Robolectric a test feeds them
// through ShadowLocationManager (simulateLocation / setLastKnownLocation). Tasks are the real ones of
// play-services-tasks.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext)
}

/** Priorities are taken and ignored: every fix comes from the GPS provider. */
object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}

class LocationRequest private constructor(
    val minUpdateIntervalMillis: Long,
    val minUpdateDistanceMeters: Float,
) {
    /** [priority] and setWaitForAccurateLocation are taken and ignored. */
    class Builder(@Suppress("UNUSED_PARAMETER") priority: Int, intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        private var minUpdateDistanceMeters = 0f

        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }

        fun setMinUpdateDistanceMeters(meters: Float) = apply { minUpdateDistanceMeters = meters }

        fun setWaitForAccurateLocation(@Suppress("UNUSED_PARAMETER") wait: Boolean) = this

        fun build() = LocationRequest(minUpdateIntervalMillis, minUpdateDistanceMeters)
    }
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {}
}

class LocationResult internal constructor(private val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

/**
 * Updates are LocationManager updates of the GPS provider, no faster than the request's minimum
 * interval and distance; the last and the current location are both the GPS provider's last known fix.
 */
class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    val lastLocation: Task<Location?>
        get() = Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    fun getCurrentLocation(
        @Suppress("UNUSED_PARAMETER") priority: Int,
        @Suppress("UNUSED_PARAMETER") cancellationToken: CancellationToken?,
    ): Task<Location?> = lastLocation

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            request.minUpdateIntervalMillis,
            request.minUpdateDistanceMeters,
            listener,
            looper ?: Looper.getMainLooper(),
        )
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
