/*
 * Holds username and role; the three ids may be null, while email and fullName default to empty.
 */
package com.sysanex.network.model

data class DriverMeProfile(
    val username: String,
    val role: String,
    val companyId: String?,
    val driverId: String?,
    val customerId: String?,
    val email: String = "",
    val fullName: String = "",
)
