package com.sysanex.driverapp.diagnostics

/** In-memory holder of the last published [DriverAppStartPayload]. */
object DriverAppStartHolder {
    /**
     * Volatile so readers on any thread see the latest published payload.
     */
    @Volatile
    var last: DriverAppStartPayload? = null
        private set

    fun publish(payload: DriverAppStartPayload) {
        last = payload
    }

    fun clearForTests() {
        last = null
    }
}
