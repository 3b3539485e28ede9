package com.sysanex.driverapp.ui

/** Display state of the GPS presence indicator. */
enum class GpsPresenceUi { Manual, Waiting, Offline }
