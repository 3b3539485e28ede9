/*
 * Carries one profile record, with nullable user and company ids.
 */
package com.sysanex.network.model

data class MeProfile(
    val username: String,
    val role: String,
    val email: String,
    val fullName: String,
    val userId: String?,
    val companyId: String?,
    val preferredLocale: String = "",
)
