/*
 * Carries one chat message delivered live: conversation, message and sender IDs, text and send
 * time.
 */
package com.sysanex.driverapp.realtime

data class ChatLiveMessage(
    val conversationId: String,
    val messageId: String,
    val senderId: String,
    val body: String,
    val sentAt: String
)
