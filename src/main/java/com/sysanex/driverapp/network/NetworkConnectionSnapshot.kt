/*
 * Turns the default network's state into a plain value. capture asks ConnectivityManager for the
 * active network and its capabilities, then hands them to fromCapabilities, which derives an
 * online flag, a transport label, bandwidth figures and a metered flag. fromCapabilities also
 * accepts null, giving an offline snapshot.
 */
package com.sysanex.driverapp.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Snapshot of the active default network from [ConnectivityManager] (no external speed tests).
 *
 * Bandwidth numbers are OS link-capacity estimates when reported.
 */
data class NetworkConnectionSnapshot(
    val online: Boolean,
    val transport: String,
    val downstreamKbps: Int,
    val upstreamKbps: Int,
    val metered: Boolean,
) {
    companion object {
        const val TRANSPORT_NONE = "None"
        const val TRANSPORT_WIFI = "Wi-Fi"
        const val TRANSPORT_CELLULAR = "Cellular"
        const val TRANSPORT_ETHERNET = "Ethernet"
        const val TRANSPORT_OTHER = "Other"

        fun capture(context: Context): NetworkConnectionSnapshot {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = cm.activeNetwork
            val caps = network?.let { cm.getNetworkCapabilities(it) }
            return fromCapabilities(caps)
        }

        fun fromCapabilities(caps: NetworkCapabilities?): NetworkConnectionSnapshot {
            // No capabilities means no usable network, so the snapshot reports offline, no
            // transport and zero bandwidth, and treats the network as metered.
            if (caps == null) {
                return NetworkConnectionSnapshot(
                    online = false,
                    transport = TRANSPORT_NONE,
                    downstreamKbps = 0,
                    upstreamKbps = 0,
                    metered = true,
                )
            }
            // Both capabilities are required, so a network that offers internet but has not passed
            // validation counts as offline.
            val online = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // The checks run in this order, so a network reporting both Wi-Fi and cellular is
            // labelled Wi-Fi.
            val transport = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> TRANSPORT_WIFI
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> TRANSPORT_CELLULAR
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> TRANSPORT_ETHERNET
                else -> TRANSPORT_OTHER
            }
            // Negative reports are clamped, so -1 becomes 0.
            val downstream = caps.linkDownstreamBandwidthKbps.coerceAtLeast(0)
            val upstream = caps.linkUpstreamBandwidthKbps.coerceAtLeast(0)
            // The network counts as metered unless the OS explicitly marks it as not metered.
            val metered = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            return NetworkConnectionSnapshot(
                online = online,
                transport = transport,
                downstreamKbps = downstream,
                upstreamKbps = upstream,
                metered = metered,
            )
        }
    }
}
