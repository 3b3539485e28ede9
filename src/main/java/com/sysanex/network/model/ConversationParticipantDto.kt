/*
 * Describes one conversation member by id, display name and a role string.
 */
package com.sysanex.network.model

data class ConversationParticipantDto(
    val id: String,
    val displayName: String,
    val role: String,
)
