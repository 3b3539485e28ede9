package com.sysanex.driverapp.realtime

import java.util.concurrent.CopyOnWriteArrayList

/** An in-process reload signal: screens listen while shown, live events notify. */
open class RefreshBus {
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
