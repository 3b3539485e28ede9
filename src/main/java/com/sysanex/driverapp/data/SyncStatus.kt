/*
 * Typed view of the raw sync status strings stored on rows.
 */
package com.sysanex.driverapp.data

enum class SyncStatus {
    PENDING,
    SYNCING,
    SYNCED,
    FAILED;

    companion object {
        /**
         * Trims and ignores case; null or unmatched text falls back to PENDING.
         */
        fun fromRaw(raw: String?): SyncStatus =
            entries.firstOrNull { it.name.equals(raw?.trim(), ignoreCase = true) } ?: PENDING
    }
}
