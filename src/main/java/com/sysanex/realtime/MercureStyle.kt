package com.sysanex.realtime

/**
 * Visual style of a Mercure message (`style`).
 */
enum class MercureStyle {
    Info,

    Success,

    Warning,

    Error,

    Default,

    Theme,
    ;

    companion object {
        /**
         * Case and surrounding spaces are ignored. Blank or unknown values give [Info], the
         * message default.
         */
        fun fromWire(value: String): MercureStyle =
            entries.firstOrNull { it.name.equals(value.trim(), ignoreCase = true) } ?: Info
    }
}
