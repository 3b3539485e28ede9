/*
 * Holds one chat message with its conversation, sender details, text, send time as a string and a
 * nullable client-side id.
 */
package com.sysanex.network.model

data class ChatMessageDto(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val senderName: String,
    val body: String,
    val sentAt: String,
    val clientMessageId: String?,
)
