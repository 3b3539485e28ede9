/*
 * Wraps one batch of chat messages as a read-only list.
 */
package com.sysanex.network.model

data class ChatMessagesPage(
    val items: List<ChatMessageDto>,
)
