/*
 * Sorts Mercure envelopes by their "event" field into messaging, chat and inbox events. For
 * "message_received" envelopes, the trimmed "type" field also decides the kind.
 * parseChatLiveMessage accepts only envelopes that isChatMessageEvent approves. It then reads each
 * field from the top level of the envelope first and falls back to the nested payload.
 */
package com.sysanex.driverapp.realtime

import org.json.JSONObject

/** Mercure envelope helpers for messaging events. */
object MercureMessagingEvent {
    const val EVENT_MESSAGE_RECEIVED = "message_received"
    const val EVENT_INBOX = "inbox"
    const val EVENT_MESSAGE = "message"
    const val TYPE_CHAT_MESSAGE = "chat_message"
    const val TYPE_INBOX_BUMP = "inbox_bump"

    fun eventOf(envelope: JSONObject): String = envelope.optString("event", "")

    fun isMessagingEvent(envelope: JSONObject): Boolean = when (eventOf(envelope)) {
        // Under "message_received", a missing or blank type still counts as messaging, but the
        // chat and inbox checks below both reject it.
        EVENT_MESSAGE_RECEIVED -> when (envelope.optString("type", "").trim()) {
            TYPE_CHAT_MESSAGE, TYPE_INBOX_BUMP, "" -> true
            else -> false
        }
        EVENT_INBOX, EVENT_MESSAGE -> true
        else -> false
    }

    fun isChatMessageEvent(envelope: JSONObject): Boolean = when (eventOf(envelope)) {
        EVENT_MESSAGE -> true
        // Trimming means a type of " chat_message " still matches.
        EVENT_MESSAGE_RECEIVED -> envelope.optString("type", "").trim() == TYPE_CHAT_MESSAGE
        else -> false
    }

    fun isInboxEvent(envelope: JSONObject): Boolean = when (eventOf(envelope)) {
        EVENT_INBOX -> true
        EVENT_MESSAGE_RECEIVED -> envelope.optString("type", "").trim() == TYPE_INBOX_BUMP
        else -> false
    }

    fun parseChatLiveMessage(envelope: JSONObject): ChatLiveMessage? {
        if (!isChatMessageEvent(envelope)) return null
        // Without a payload, every fallback read below returns an empty string.
        val payload = envelope.optJSONObject("payload") ?: JSONObject()

        val conversationId = envelope.optString("conversationId", "").trim()
            .ifBlank { payload.optString("conversationId", "").trim() }
        val messageId = envelope.optString("messageId", "").trim()
            .ifBlank { payload.optString("messageId", "").trim() }
        // Both ids are required: if either is blank after its fallback, no message is built.
        if (conversationId.isBlank() || messageId.isBlank()) return null

        val senderId = envelope.optString("senderId", "").trim()
            .ifBlank { payload.optString("senderId", "").trim() }
        // The first non-blank value wins, in this order: envelope body, envelope content, payload
        // body, payload content. If all are blank, the body is empty.
        val body = envelope.optString("body", "").trim()
            .ifBlank { envelope.optString("content", "").trim() }
            .ifBlank { payload.optString("body", "").trim() }
            .ifBlank { payload.optString("content", "").trim() }
        // The envelope's publishedAt is the last fallback. Like senderId, sentAt may end up empty.
        val sentAt = envelope.optString("sentAt", "").trim()
            .ifBlank { payload.optString("sentAt", "").trim() }
            .ifBlank { envelope.optString("publishedAt", "").trim() }

        return ChatLiveMessage(
            conversationId = conversationId,
            messageId = messageId,
            senderId = senderId,
            body = body,
            sentAt = sentAt,
        )
    }
}
