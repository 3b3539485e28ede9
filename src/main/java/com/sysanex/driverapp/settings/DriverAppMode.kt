package com.sysanex.driverapp.settings

/**
 * Sofőr app üzem mód.
 */
enum class DriverAppMode {
    /** Éles üzem. */
    PROD,

    /** Fejlesztői mód. */
    DEV,

    /** Debug mód. */
    DEBUG,
    ;

    /** Helyi út-tároló részletek megjelenítése (PROD-on kívül). */
    fun showsLocalTripStorage(): Boolean = this != PROD

    /** Rendszerállapot megjelenítése (PROD-on kívül). */
    fun showsSystemStatus(): Boolean = this != PROD

    companion object {
        fun fromStored(raw: String?): DriverAppMode =
            when (raw?.trim()?.lowercase().orEmpty()) {
                "dev" -> DEV
                "debug" -> DEBUG
                else -> PROD
            }
    }
}
