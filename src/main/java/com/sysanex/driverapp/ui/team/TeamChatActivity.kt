/*
 * Shows a one-to-one staff chat screen. It opens or reuses a server conversation, loads its
 * history into a RecyclerView, and sends messages optimistically under a random client id. Each
 * sent row is then replaced by the server's copy or marked failed, and a failed row can be tapped
 * to retry. Live messages from ChatMessageBus, received while the activity is started, are merged
 * into the same list, either deduplicated by message id or matched to a pending own message. The
 * adapter reads that list directly, so each change is followed by a notify call on the main
 * thread; onCreate must fill the ids before openAndLoad runs.
 */
package com.sysanex.driverapp.ui.team

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentTeamChatBinding
import com.sysanex.driverapp.databinding.ItemChatMessageBinding
import com.sysanex.driverapp.databinding.ViewChromeTrailingBadgesBinding
import com.sysanex.driverapp.realtime.ChatLiveMessage
import com.sysanex.driverapp.realtime.ChatMessageBus
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.PresenceStatusUi
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import com.sysanex.network.SysanexHttpException
import com.sysanex.network.model.ChatMessageDto
import com.sysanex.network.model.ConversationSummary
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.launch

/** 1:1 team/staff chat — opens a staff_direct conversation with the peer user. */
class TeamChatActivity : DriverChromeActivity() {

    /**
     * Assigned in onCreate by setChromeContent, so no view code may run before that call.
     */
    private lateinit var binding: ContentTeamChatBinding
    private val api = SysanexApi.shared
    /**
     * The only store of rows. The adapter holds this same list instance, so a change here shows on
     * screen after the matching notify call.
     */
    private val messages = mutableListOf<ChatRow>()
    /**
     * Taps on failed bubbles come back here and go to retrySend.
     */
    private val adapter = ChatAdapter(messages) { row -> retrySend(row) }

    /**
     * Blank until the intent supplies an id or openAndLoad gets one from the server. While it is
     * blank, sendCurrent and markRead do nothing, and live messages for any real conversation are
     * dropped.
     */
    private var conversationId: String = ""

    /**
     * User id of the person you are chatting with. Used by the API to open the thread and,
     * together with [myUserId], to tell your bubbles apart from theirs.
     */
    private var peerUserId: String = ""

    /**
     * Company the conversation is opened in. Taken from the intent, falling back to the
     * stored company id when the intent has none.
     */
    private var companyId: String = ""

    /**
     * Read from stored settings. If it is blank, isMine and fromDto count every sender except the
     * peer as mine.
     */
    private var myUserId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        peerUserId = intent.getStringExtra(EXTRA_PEER_USER_ID).orEmpty()
        companyId = intent.getStringExtra(EXTRA_COMPANY_ID).orEmpty().ifBlank {
            AppSettings.read(this).companyId.orEmpty()
        }
        // A non-blank id here lets openAndLoad skip the open request entirely.
        conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty()
        myUserId = AppSettings.read(this).userId.orEmpty()

        // Falls back to the generic chat title when no peer name was passed.
        val peerName = intent.getStringExtra(EXTRA_PEER_NAME).orEmpty().ifBlank {
            getString(R.string.team_chat_title)
        }
        setChromeTitle(peerName)
        bindChromePeerBadges(
            roleLabel = intent.getStringExtra(EXTRA_PEER_ROLE),
            presenceLabel = intent.getStringExtra(EXTRA_PEER_PRESENCE),
            presenceStatus = intent.getStringExtra(EXTRA_PEER_PRESENCE_CODE),
        )

        binding = setChromeContent(ContentTeamChatBinding::inflate)
        // stackFromEnd keeps a short history pinned to the bottom, next to the input field.
        binding.recyclerMessages.layoutManager = LinearLayoutManager(this).apply {
            stackFromEnd = true
        }
        binding.recyclerMessages.adapter = adapter

        binding.buttonSend.setOnClickListener { sendCurrent() }
        binding.editMessage.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCurrent()
                true
            } else {
                false
            }
        }

        // Peer and company are required even when a conversation id was passed, because both are
        // used when rows are built and the conversation is opened. The screen closes before any
        // request is made.
        if (peerUserId.isBlank() || companyId.isBlank()) {
            AppToast.show(this, ToastStyle.Error, R.string.team_chat_missing_peer)
            finish()
            return
        }
        openAndLoad()
    }

    /**
     * Builds the header badges from optional labels and clears the trailing view when both labels
     * are blank. The role badge is only made visible when a role exists, and the presence code is
     * passed as an empty string when missing.
     */
    private fun bindChromePeerBadges(roleLabel: String?, presenceLabel: String?, presenceStatus: String?) {
        val role = roleLabel?.takeIf { it.isNotBlank() }
        val presence = presenceLabel?.takeIf { it.isNotBlank() }
        if (role == null && presence == null) {
            clearChromeTrailingView()
            return
        }
        val badges = ViewChromeTrailingBadgesBinding.inflate(layoutInflater).also {
            if (role != null) {
                it.badgePrimary.text = role
                it.badgePrimary.visibility = View.VISIBLE
            }
            if (presence != null) {
                PresenceStatusUi.bind(
                    it.badgeSecondary.viewPresenceDot,
                    it.badgeSecondary.textPresenceLabel,
                    presenceStatus.orEmpty(),
                    presence,
                )
            }
        }
        setChromeTrailingView(badges.root)
    }

    /**
     * Runs on every return to the foreground. The active conversation is set here only if it is
     * already known; on first launch openAndLoad sets it after the open succeeds.
     */
    override fun onStart() {
        super.onStart()
        ChatMessageBus.addListener(liveListener)
        if (conversationId.isNotBlank()) {
            ChatMessageBus.setActiveConversation(conversationId)
        }
    }

    /**
     * The active conversation is cleared only if it still points at this chat, so a chat screen
     * that took over is left alone. Messages are marked read on each stop.
     */
    override fun onStop() {
        ChatMessageBus.removeListener(liveListener)
        if (ChatMessageBus.getActiveConversationId() == conversationId) {
            ChatMessageBus.setActiveConversation(null)
        }
        markRead()
        super.onStop()
    }

    /**
     * The bus calls are moved to the UI thread, so the list and the adapter are only touched on
     * the main thread.
     */
    private val liveListener: (ChatLiveMessage) -> Unit = { live ->
        runOnUiThread {
            onLiveMessage(live)
        }
    }

    private fun openAndLoad() {
        val settings = AppSettings.read(this)
        showChromeLoading(getString(R.string.loading_chat))
        binding.textEmpty.visibility = View.GONE
        lifecycleScope.launch {
            // An id that is already known is wrapped in a successful Result, so both paths share
            // the same onSuccess and onFailure handling with no network call.
            val opened = if (conversationId.isNotBlank()) {
                Result.success(
                    ConversationSummary(conversationId, "staff_direct", companyId, 0),
                )
            } else {
                api.openStaffDirectConversation(
                    baseUrl = settings.apiBaseUrl,
                    token = settings.bearerToken,
                    companyId = companyId,
                    peerUserId = peerUserId,
                )
            }
            opened.onSuccess { summary ->
                conversationId = summary.id
                ChatMessageBus.setActiveConversation(conversationId)
                // loadHistory suspends in the same coroutine, so history is requested only after
                // the conversation id is settled.
                loadHistory(settings.apiBaseUrl, settings.bearerToken)
            }.onFailure { err ->
                hideChromeLoading()
                handleOpenError(err)
            }
        }
    }

    /**
     * Replaces the whole list with the returned page's items, rebuilt through fromDto. It hides
     * the loader, updates the empty state, scrolls to the end and marks the chat read. On failure
     * the list is left as it was.
     */
    private suspend fun loadHistory(baseUrl: String, bearerToken: String) {
        api.getConversationMessages(
            baseUrl = baseUrl,
            token = bearerToken,
            conversationId = conversationId,
        ).onSuccess { page ->
            messages.clear()
            page.items.forEach { dto ->
                messages.add(ChatRow.fromDto(dto, myUserId, peerUserId))
            }
            adapter.notifyDataSetChanged()
            hideChromeLoading()
            updateEmpty()
            scrollToBottom()
            markRead()
        }.onFailure { err ->
            hideChromeLoading()
            AppToast.show(this, ToastStyle.Error, err.message ?: getString(R.string.load_failed))
            updateEmpty()
        }
    }

    /**
     * Maps an open failure to a toast and always closes the screen. For example, an HTTP 403 shows
     * the team_chat_disabled warning, while a 500 or a non-HTTP error shows the error message or
     * load_failed.
     */
    private fun handleOpenError(err: Throwable) {
        val http = err as? SysanexHttpException
        val res = when (http?.statusCode) {
            HTTP_FORBIDDEN -> R.string.team_chat_disabled
            else -> null
        }
        if (res != null) {
            AppToast.show(this, ToastStyle.Warning, res)
        } else {
            AppToast.show(this, ToastStyle.Error, err.message ?: getString(R.string.load_failed))
        }
        finish()
    }

    /**
     * The text is trimmed, so "  hi  " is sent as "hi". Whitespace-only input is ignored, and so
     * is any tap before the conversation id is known; in that case the typed text stays in the
     * field.
     */
    private fun sendCurrent() {
        val body = binding.editMessage.text?.toString()?.trim().orEmpty()
        if (body.isEmpty() || conversationId.isBlank()) return

        // One UUID serves as both localKey and clientMessageId, so the response, a failure and a
        // retry can all find this row.
        val clientId = UUID.randomUUID().toString()
        val nowIso = Instant.now().toString()
        val optimistic = ChatRow(
            localKey = clientId,
            messageId = null,
            clientMessageId = clientId,
            senderId = myUserId,
            body = body,
            sentAt = nowIso,
            mine = true,
            status = SendStatus.Sending,
        )
        messages.add(optimistic)
        adapter.notifyItemInserted(messages.lastIndex)
        // The input is cleared only after the optimistic row is in the list.
        binding.editMessage.text = null
        updateEmpty()
        scrollToBottom()

        val settings = AppSettings.read(this)
        lifecycleScope.launch {
            api.sendConversationMessage(
                baseUrl = settings.apiBaseUrl,
                token = settings.bearerToken,
                conversationId = conversationId,
                body = body,
                clientMessageId = clientId,
            ).onSuccess { dto ->
                replaceOptimistic(clientId, ChatRow.fromDto(dto, myUserId, peerUserId).copy(status = SendStatus.Sent))
            }.onFailure {
                // The row stays in the list with Failed status, and tapping it calls retrySend.
                markFailed(clientId)
                AppToast.show(this@TeamChatActivity, ToastStyle.Error, R.string.team_chat_send_failed)
            }
        }
    }

    /**
     * Works only for Failed rows that have a client id. It finds the row again by localKey,
     * because positions may have shifted since the bubble was bound, then resends the same body
     * under the same clientMessageId.
     */
    private fun retrySend(row: ChatRow) {
        if (row.status != SendStatus.Failed || row.clientMessageId.isNullOrBlank()) return
        val idx = messages.indexOfFirst { it.localKey == row.localKey }
        if (idx < 0) return
        messages[idx] = row.copy(status = SendStatus.Sending)
        adapter.notifyItemChanged(idx)
        val settings = AppSettings.read(this)
        lifecycleScope.launch {
            api.sendConversationMessage(
                baseUrl = settings.apiBaseUrl,
                token = settings.bearerToken,
                conversationId = conversationId,
                body = row.body,
                clientMessageId = row.clientMessageId,
            ).onSuccess { dto ->
                replaceOptimistic(row.localKey, ChatRow.fromDto(dto, myUserId, peerUserId).copy(status = SendStatus.Sent))
            }.onFailure {
                // The row is looked up by localKey, which for optimistic rows equals the client
                // id.
                markFailed(row.localKey)
                AppToast.show(this@TeamChatActivity, ToastStyle.Error, R.string.team_chat_send_failed)
            }
        }
    }

    /**
     * Handles three cases: ignore a message already in the list, confirm a pending own row, or
     * append a new row. For example, if the bus delivers my "ok" before the HTTP reply, the first
     * pending mine row with body "ok" gets the message id and Sent. When the reply arrives later,
     * replaceOptimistic overwrites that row by its key.
     */
    private fun onLiveMessage(live: ChatLiveMessage) {
        if (live.conversationId != conversationId) return
        if (messages.any { it.messageId == live.messageId }) return
        val optimisticIdx = messages.indexOfFirst {
            it.mine && it.messageId == null && it.body == live.body && it.senderId == live.senderId
        }
        // The match is only adopted when the sender is the stored user id, so a blank myUserId
        // never confirms a pending row.
        if (optimisticIdx >= 0 && live.senderId == myUserId) {
            val existing = messages[optimisticIdx]
            messages[optimisticIdx] = existing.copy(
                messageId = live.messageId,
                sentAt = live.sentAt.ifBlank { existing.sentAt },
                status = SendStatus.Sent,
            )
            adapter.notifyItemChanged(optimisticIdx)
            return
        }
        // Rows from the bus have no client id, so the message id serves as their local key.
        messages.add(
            ChatRow(
                localKey = live.messageId,
                messageId = live.messageId,
                clientMessageId = null,
                senderId = live.senderId,
                body = live.body,
                sentAt = live.sentAt,
                mine = isMine(live.senderId),
                status = SendStatus.Sent,
            ),
        )
        adapter.notifyItemInserted(messages.lastIndex)
        updateEmpty()
        scrollToBottom()
        // Only the peer's messages mark the chat read, so echoes of my own messages do not trigger
        // a request.
        if (!isMine(live.senderId)) markRead()
    }

    /**
     * Uses the same rule as fromDto. With a blank myUserId and peer "p1", sender "x" counts as
     * mine; with both ids blank, nothing is mine.
     */
    private fun isMine(senderId: String): Boolean = when {
        myUserId.isNotBlank() -> senderId == myUserId
        peerUserId.isNotBlank() -> senderId != peerUserId
        else -> false
    }

    /**
     * Keeps the row's localKey as the client id, so later lookups by that key still find it. If no
     * row carries the key, the row is appended only when its message id is not already in the
     * list.
     */
    private fun replaceOptimistic(clientId: String, row: ChatRow) {
        val idx = messages.indexOfFirst { it.localKey == clientId || it.clientMessageId == clientId }
        if (idx >= 0) {
            messages[idx] = row.copy(localKey = clientId)
            adapter.notifyItemChanged(idx)
        } else if (messages.none { it.messageId == row.messageId }) {
            messages.add(row)
            adapter.notifyItemInserted(messages.lastIndex)
        }
    }

    /**
     * Does nothing if the row is no longer in the list.
     */
    private fun markFailed(clientId: String) {
        val idx = messages.indexOfFirst { it.localKey == clientId || it.clientMessageId == clientId }
        if (idx < 0) return
        messages[idx] = messages[idx].copy(status = SendStatus.Failed)
        adapter.notifyItemChanged(idx)
    }

    /**
     * The request is fire-and-forget; its result is ignored.
     */
    private fun markRead() {
        if (conversationId.isBlank()) return
        val settings = AppSettings.read(this)
        lifecycleScope.launch {
            api.markConversationRead(settings.apiBaseUrl, settings.bearerToken, conversationId)
        }
    }

    private fun updateEmpty() {
        binding.textEmpty.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The guard avoids scrolling to index -1 when the list is empty.
     */
    private fun scrollToBottom() {
        if (messages.isEmpty()) return
        binding.recyclerMessages.scrollToPosition(messages.lastIndex)
    }

    /**
     * localKey keeps a row's identity through the change from optimistic to confirmed. messageId
     * stays null until the server or the bus provides one.
     */
    data class ChatRow(
        val localKey: String,
        val messageId: String?,
        val clientMessageId: String?,
        val senderId: String,
        val body: String,
        val sentAt: String,
        val mine: Boolean,
        val status: SendStatus,
    ) {
        companion object {
            /**
             * Prefers clientMessageId as the local key, so a row sent from this device keeps
             * matching its client id after a history reload. Every row built here is marked Sent.
             */
            fun fromDto(dto: ChatMessageDto, myUserId: String, peerUserId: String): ChatRow {
                val mine = when {
                    myUserId.isNotBlank() -> dto.senderId == myUserId
                    peerUserId.isNotBlank() -> dto.senderId != peerUserId
                    else -> false
                }
                return ChatRow(
                    localKey = dto.clientMessageId ?: dto.id,
                    messageId = dto.id,
                    clientMessageId = dto.clientMessageId,
                    senderId = dto.senderId,
                    body = dto.body,
                    sentAt = dto.sentAt,
                    mine = mine,
                    status = SendStatus.Sent,
                )
            }
        }
    }

    enum class SendStatus { Sending, Sent, Failed }

    /**
     * Reads the activity's list directly and uses a single view type, aligning each bubble by
     * row.mine.
     */
    private class ChatAdapter(
        private val items: List<ChatRow>,
        private val onRetry: (ChatRow) -> Unit,
    ) : RecyclerView.Adapter<ChatAdapter.Holder>() {

        /**
         * Converts the instant to the device's time zone, so an instant at 14:05 local time is
         * shown as 14:05.
         */
        private val timeFmt = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return Holder(binding, timeFmt, onRetry)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class Holder(
            private val binding: ItemChatMessageBinding,
            private val timeFmt: DateTimeFormatter,
            private val onRetry: (ChatRow) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(row: ChatRow) {
                // The cast requires bubbleContainer's parent to be a FrameLayout. Both branches
                // set gravity and background because holders are reused for rows of either side.
                val lp = binding.bubbleContainer.layoutParams as FrameLayout.LayoutParams
                if (row.mine) {
                    lp.gravity = Gravity.END
                    binding.bubbleContainer.setBackgroundResource(R.drawable.bg_chat_bubble_mine)
                } else {
                    lp.gravity = Gravity.START
                    binding.bubbleContainer.setBackgroundResource(R.drawable.bg_chat_bubble_peer)
                }
                // The params are reassigned so the gravity change takes effect.
                binding.bubbleContainer.layoutParams = lp

                binding.textBody.text = row.body
                val time = formatTime(row.sentAt)
                // Peer bubbles show only the time. Own bubbles wrap the time in a sending, failed
                // or sent string.
                binding.textMeta.text = when {
                    !row.mine -> time
                    row.status == SendStatus.Sending ->
                        binding.root.context.getString(R.string.team_chat_status_sending, time)
                    row.status == SendStatus.Failed ->
                        binding.root.context.getString(R.string.team_chat_status_failed, time)
                    else -> binding.root.context.getString(R.string.team_chat_status_sent, time)
                }

                // The listener is reset on every bind, and the row captured here is found again by
                // its localKey in retrySend.
                binding.root.setOnClickListener {
                    if (row.status == SendStatus.Failed) onRetry(row)
                }
            }

            /**
             * If the text cannot be parsed as an instant, it falls back to the last five
             * characters, for example "sent 09:41" becomes "09:41". If those characters are blank,
             * the full text is shown.
             */
            private fun formatTime(raw: String): String = runCatching {
                timeFmt.format(Instant.parse(raw))
            }.getOrElse {
                raw.takeLast(TIME_FALLBACK_CHARS).ifBlank { raw }
            }
        }
    }

    companion object {
        /** User id of the peer — the API needs it to open the 1:1 thread. */
        const val EXTRA_PEER_USER_ID = "peer_user_id"

        /** Company the conversation is opened in. See [companyId]. */
        const val EXTRA_COMPANY_ID = "company_id"
        /**
         * Optional; when it is present, the open request is skipped.
         */
        const val EXTRA_CONVERSATION_ID = "conversation_id"
        const val EXTRA_PEER_NAME = "peer_name"

        /** Role label for the chat header. */
        const val EXTRA_PEER_ROLE = "peer_role"

        /** Presence label for the chat header. */
        const val EXTRA_PEER_PRESENCE = "peer_presence"
        /**
         * Status code handed to PresenceStatusUi along with the presence label.
         */
        const val EXTRA_PEER_PRESENCE_CODE = "peer_presence_code"

        /**
         * The only status that handleOpenError maps to the disabled-chat warning.
         */
        private const val HTTP_FORBIDDEN = 403
        /**
         * Number of trailing characters formatTime shows when the text is not an instant.
         */
        private const val TIME_FALLBACK_CHARS = 5
    }
}
