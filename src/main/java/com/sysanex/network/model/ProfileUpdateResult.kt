/*
 * Pairs a full name with a preferred locale as one value.
 */
package com.sysanex.network.model

data class ProfileUpdateResult(
    val fullName: String,
    val preferredLocale: String,
)
