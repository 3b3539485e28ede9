/*
 * Immutable value of key, token and status strings; only companyId may be null.
 */
package com.sysanex.network.model

data class LicenseKeyVerifyResult(
    val licenseKeyId: String,
    val installationToken: String,
    val status: String,
    val companyId: String?,
    val appKeyPrefix: String,
)
