/*
 * Two-valued connectivity status: the network is either online or offline.
 */
package com.sysanex.driverapp.network

enum class NetworkStatus {
    Online,
    Offline,
}
