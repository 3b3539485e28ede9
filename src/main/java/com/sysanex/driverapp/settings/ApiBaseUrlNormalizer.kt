package com.sysanex.driverapp.settings

/** Tárolt API alap-URL feloldása; üres vagy régi hostot tartalmazó érték helyett az alapértelmezett. */
object ApiBaseUrlNormalizer {
    /** Ezek bármelyikét tartalmazó tárolt URL helyett az alapértelmezett kerül használatra. */
    private val legacyHosts = listOf(
        "",
        "",
        "",
    )

    fun resolve(stored: String, defaultUrl: String): String {
        val raw = stored.trim()
        val fallback = defaultUrl.trim().trimEnd(*charArrayOf())
        val mustUseDefault = raw.isEmpty() || legacyHosts.any { it.isNotEmpty() && raw.contains(it, ignoreCase = true) }
        return if (mustUseDefault) fallback else raw
    }
}
