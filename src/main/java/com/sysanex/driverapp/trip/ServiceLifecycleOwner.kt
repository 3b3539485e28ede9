/*
 * Holds a lifecycle that the owning code moves by hand, for components that need a LifecycleOwner
 * outside an activity or fragment.
 */
package com.sysanex.driverapp.trip

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/** Minimal [LifecycleOwner] whose state is driven manually, for use outside activities and fragments. */
internal class ServiceLifecycleOwner : LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    /**
     * Steps the registry up one state at a time to RESUMED, so observers receive the create, start
     * and resume events in order.
     */
    fun moveToResumed() {
        registry.currentState = Lifecycle.State.INITIALIZED
        registry.currentState = Lifecycle.State.CREATED
        registry.currentState = Lifecycle.State.STARTED
        registry.currentState = Lifecycle.State.RESUMED
    }

    fun moveToDestroyed() {
        // An owner never moved up leaves the state untouched, so an early destroy call does
        // nothing.
        if (registry.currentState == Lifecycle.State.INITIALIZED) return
        if (registry.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
