package com.sysanex.driverapp.realtime

import java.util.concurrent.CopyOnWriteArrayList

/** In-process signal that the conversation inbox should be reloaded. */
object InboxRefreshBus {
    /** No screen subscribes yet, so a refresh currently reaches nobody. */
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun notifyRefresh() {
        listeners.forEach { it() }
    }
}
