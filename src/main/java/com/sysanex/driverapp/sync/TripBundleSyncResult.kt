/*
 * Outcome of one trip bundle sync: whether it was accepted, plus a message.
 */
package com.sysanex.driverapp.sync

data class TripBundleSyncResult(
    val accepted: Boolean,
    val message: String,
)
