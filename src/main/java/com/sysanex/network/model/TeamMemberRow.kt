package com.sysanex.network.model

/**
 * isOnline reads presence case-insensitively; unreadCount defaults to zero when not supplied.
 */
data class TeamMemberRow(
    val id: String,
    val displayName: String,
    val roleLabel: String,
    val presence: String,
    val presenceLabel: String,
    val taskLine: String?,
    val lastLoginLabel: String,
    val unreadCount: Int = 0
) {
    // Convenience: true when the member is active (online)
    val isOnline: Boolean
        get() = presence.equals("online", ignoreCase = true)
}
