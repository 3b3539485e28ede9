package com.sysanex.driverapp.realtime

import java.util.concurrent.CopyOnWriteArrayList

/** In-process signal that the active trip should be reloaded after a live event. */
object TripMercureRefreshBus {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    /** Listeners run on the calling thread. */
    fun notifyRefresh() {
        listeners.forEach { it() }
    }
}
