package com.sysanex.driverapp.realtime

import java.util.concurrent.CopyOnWriteArrayList

/** In-process signal that the conversation inbox should be reloaded. */
object InboxRefreshBus {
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
