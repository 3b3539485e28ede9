package com.sysanex.driverapp.network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared online/offline state of the default network. One system callback serves every started
 * activity; it is registered with the first [start] and removed with the last [stop].
 */
object NetworkStatusMonitor {
    private val mutableStatus = MutableStateFlow(NetworkStatus.Online)
    val status: StateFlow<NetworkStatus> = mutableStatus.asStateFlow()

    private val startedActivities = mutableSetOf<Activity>()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            publish(NetworkConnectionSnapshot.fromCapabilities(caps).online)
        }

        override fun onLost(network: Network) {
            publish(false)
        }
    }

    fun isCurrentlyOnline(context: Context): Boolean = NetworkConnectionSnapshot.capture(context).online

    @Synchronized
    fun start(activity: Activity) {
        publish(isCurrentlyOnline(activity))
        if (startedActivities.add(activity) && startedActivities.size == 1) {
            connectivity(activity).registerDefaultNetworkCallback(callback)
        }
    }

    @Synchronized
    fun stop(activity: Activity) {
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            connectivity(activity).unregisterNetworkCallback(callback)
        }
    }

    private fun connectivity(context: Context): ConnectivityManager =
        context.applicationContext.getSystemService(ConnectivityManager::class.java)

    private fun publish(online: Boolean) {
        mutableStatus.value = if (online) NetworkStatus.Online else NetworkStatus.Offline
    }
}
