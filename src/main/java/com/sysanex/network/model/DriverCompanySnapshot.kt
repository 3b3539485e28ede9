/*
 * Pairs a company id and name, both nullable, with team member rows.
 */
package com.sysanex.network.model

data class DriverCompanySnapshot(
    val companyId: String?,
    val companyName: String?,
    val team: List<TeamMemberRow>,
)
