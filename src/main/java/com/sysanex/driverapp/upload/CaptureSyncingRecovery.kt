package com.sysanex.driverapp.upload

import com.sysanex.driverapp.data.SyncStatus

/**
 * Crash recovery: a capture that was marked [com.sysanex.driverapp.data.SyncStatus.SYNCING] but
 * whose process died mid-upload becomes eligible again once `lastAttemptAtMs` is older than
 * [STALE_TTL_MS].
 */
object CaptureSyncingRecovery {

    /**
     * Two minutes, or 120,000 ms.
     */
    const val STALE_TTL_MS = 2L * 60L * 1000L

    /**
     * For example, nowMs 1,000,000 with the default TTL gives 880,000. Attempts at or before that
     * time count as stale.
     */
    fun staleBeforeMs(nowMs: Long, ttlMs: Long = STALE_TTL_MS): Long = nowMs - ttlMs

    /** True when this row may be uploaded at [nowMs] (including stale SYNCING). */
    fun isEligibleForUpload(
        status: String,
        lastAttemptAtMs: Long?,
        nowMs: Long,
        ttlMs: Long = STALE_TTL_MS,
    ): Boolean =
        when (com.sysanex.driverapp.data.SyncStatus.fromRaw(status)) {
            com.sysanex.driverapp.data.SyncStatus.PENDING,
            com.sysanex.driverapp.data.SyncStatus.FAILED,
            -> true
            // A SYNCING row with no attempt time counts as stale right away. The cutoff is
            // inclusive.
            com.sysanex.driverapp.data.SyncStatus.SYNCING ->
                lastAttemptAtMs == null || lastAttemptAtMs <= staleBeforeMs(nowMs, ttlMs)
            com.sysanex.driverapp.data.SyncStatus.SYNCED -> false
        }
}
