package com.sysanex.network.model

data class ConversationSummary(
    val id: String,
    val type: String,
    val companyId: String?,
    val unreadCount: Int,
    val participants: List<ConversationParticipantDto> = emptyList(),
) {
    /** User id of the first participant other than [myUserId], or null if there is none. */
    fun peerUserId(myUserId: String): String? {
        // Without this guard a blank id matches no participant, so the first participant would be
        // returned.
        if (myUserId.isBlank()) return null
        return participants.firstOrNull { !it.id.isNullOrBlank() && it.id != myUserId }?.id?.takeIf { it.isNotBlank() }
    }
}
