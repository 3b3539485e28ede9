/*
 * Wraps the conversations REST API in suspend functions that each build an OkHttp request with a
 * bearer header, hand it to SysanexApi.execute on the IO dispatcher, and parse the JSON reply with
 * org.json. Every function returns a Result, so anything thrown while building, executing or
 * parsing is caught by runCatching instead of reaching the caller. List replies are read from an
 * "items" array, and single conversation or message objects go through the two private parsers at
 * the bottom, which turn missing fields into empty values. The object keeps no state between
 * calls, so they need no particular order.
 */
package com.sysanex.network

import com.sysanex.network.model.ChatMessageDto
import com.sysanex.network.model.ChatMessagesPage
import com.sysanex.network.model.ConversationParticipantDto
import com.sysanex.network.model.ConversationSummary
import com.sysanex.network.model.ConversationsPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Conversations and direct messages under `/api/conversations`. */
internal object SysanexMessagingEndpoints {

    private const val HTTP_NO_CONTENT: Int = 204
    private const val HTTP_OK: Int = 200
    private const val HTTP_CREATED: Int = 201
    private const val TYPE_STAFF_DIRECT: String = "staff_direct"
    /**
     * Default and ceiling are both 50, so a caller omitting limit gets the largest page allowed.
     */
    private const val DEFAULT_MESSAGE_LIMIT: Int = 50
    private const val MAX_MESSAGE_LIMIT: Int = 50

    /**
     * A blank type sends no type query parameter at all; the default sends type=staff_direct.
     */
    suspend fun listConversations(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        type: String = TYPE_STAFF_DIRECT,
    ): Result<ConversationsPage> = withContext(Dispatchers.IO) {
        runCatching {
            val urlBuilder = api.url(baseUrl, "/api/conversations").toHttpUrl().newBuilder()
            if (type.isNotBlank()) urlBuilder.addQueryParameter("type", type)
            val request = Request.Builder()
                .url(urlBuilder.build())
                .header("Authorization", api.bearer(token))
                .get()
                .build()
            val body = api.execute(request)
            val o = JSONObject(body)
            // A reply without an items array yields an empty page rather than a failure.
            val arr = o.optJSONArray("items") ?: JSONArray()
            val items = buildList {
                for (i in 0 until arr.length()) {
                    // Entries that are not JSON objects are skipped silently, so the page can be
                    // shorter than the array.
                    arr.optJSONObject(i)?.let { add(parseConversation(it)) }
                }
            }
            ConversationsPage(items = items)
        }
    }

    /**
     * Posts the company and peer pair with the staff_direct type and accepts either 200 or 201 as
     * success, parsing the reply the same way as list entries.
     */
    suspend fun openStaffDirectConversation(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        companyId: String,
        peerUserId: String,
    ): Result<ConversationSummary> = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject()
                .put("type", TYPE_STAFF_DIRECT)
                .put("companyId", companyId)
                .put("peerUserId", peerUserId)
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/conversations"))
                .header("Authorization", api.bearer(token))
                .post(json.toString().toRequestBody(api.jsonMediaType))
                .build()
            val body = api.execute(request, expectedCodes = setOf(HTTP_OK, HTTP_CREATED))
            parseConversation(JSONObject(body))
        }
    }

    suspend fun getConversationMessages(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        conversationId: String,
        before: String? = null,
        limit: Int = DEFAULT_MESSAGE_LIMIT,
    ): Result<ChatMessagesPage> = withContext(Dispatchers.IO) {
        runCatching {
            val path = "/api/conversations/$conversationId/messages"
            // The limit is clamped into 1..50 before sending, so 120 becomes 50 and 0 or -3
            // becomes 1.
            val urlBuilder = api.url(baseUrl, path).toHttpUrl().newBuilder()
                .addQueryParameter("limit", limit.coerceIn(1, MAX_MESSAGE_LIMIT).toString())
            // Null and blank are treated alike: both fetch without a before cursor.
            if (!before.isNullOrBlank()) urlBuilder.addQueryParameter("before", before)
            val request = Request.Builder()
                .url(urlBuilder.build())
                .header("Authorization", api.bearer(token))
                .get()
                .build()
            val body = api.execute(request)
            val o = JSONObject(body)
            val arr = o.optJSONArray("items") ?: JSONArray()
            val items = buildList {
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.let { add(parseMessage(it)) }
                }
            }
            ChatMessagesPage(items = items)
        }
    }

    suspend fun sendConversationMessage(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        conversationId: String,
        bodyText: String,
        clientMessageId: String?,
    ): Result<ChatMessageDto> = withContext(Dispatchers.IO) {
        runCatching {
            val json = JSONObject().put("body", bodyText)
            // A null or blank clientMessageId is left out of the body entirely; parseMessage reads
            // it back from the reply as null when absent.
            if (!clientMessageId.isNullOrBlank()) {
                json.put("clientMessageId", clientMessageId)
            }
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/conversations/$conversationId/messages"))
                .header("Authorization", api.bearer(token))
                .post(json.toString().toRequestBody(api.jsonMediaType))
                .build()
            val resp = api.execute(request, expectedCodes = setOf(HTTP_OK, HTTP_CREATED))
            parseMessage(JSONObject(resp))
        }
    }

    suspend fun markConversationRead(
        api: SysanexApi,
        baseUrl: String,
        token: String,
        conversationId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // PATCH with an empty JSON object, since OkHttp requires a request body for PATCH.
            val request = Request.Builder()
                .url(api.url(baseUrl, "/api/conversations/$conversationId/read"))
                .header("Authorization", api.bearer(token))
                .patch("{}".toRequestBody(api.jsonMediaType))
                .build()
            api.execute(request, expectedCodes = setOf(HTTP_OK, HTTP_NO_CONTENT))
            // The response body is discarded; only a successful status matters here.
            Unit
        }
    }

    private fun parseConversation(o: JSONObject): ConversationSummary {
        val participantsArr = o.optJSONArray("participants") ?: JSONArray()
        val participants = buildList {
            for (i in 0 until participantsArr.length()) {
                // Non-object entries and participants with a blank id after trimming are dropped,
                // while blank names and roles are kept as empty strings.
                val p = participantsArr.optJSONObject(i) ?: continue
                val userId = p.optString("id", "").trim()
                if (userId.isBlank()) continue
                add(
                    ConversationParticipantDto(
                        id = userId,
                        displayName = p.optString("displayName", "").trim(),
                        role = p.optString("role", "").trim(),
                    ),
                )
            }
        }
        // companyId becomes null when missing or blank, but id and type stay empty strings and
        // unreadCount falls back to 0.
        return ConversationSummary(
            id = o.optString("id", ""),
            type = o.optString("type", ""),
            companyId = o.optString("companyId").ifBlank { null },
            unreadCount = o.optInt("unreadCount", 0),
            participants = participants,
        )
    }

    /**
     * Every string field falls back to an empty string except clientMessageId, which becomes null
     * when missing or blank.
     */
    private fun parseMessage(o: JSONObject): ChatMessageDto =
        ChatMessageDto(
            id = o.optString("id", ""),
            conversationId = o.optString("conversationId", ""),
            senderId = o.optString("senderId", ""),
            senderName = o.optString("senderName", ""),
            body = o.optString("body", ""),
            sentAt = o.optString("sentAt", ""),
            clientMessageId = o.optString("clientMessageId").ifBlank { null },
        )
}
