package com.sysanex.driverapp.realtime

/** In-process signal that the active trip should be reloaded after a live event. */
object TripMercureRefreshBus : RefreshBus()
