package com.sysanex.driverapp.realtime

import java.util.concurrent.CopyOnWriteArrayList

/** Bus en proceso para mensajes de chat. */
object ChatMessageBus {
    /**
     * Copy-on-write lets listeners add or remove themselves while notifyMessage iterates.
     */
    private val listeners = CopyOnWriteArrayList<(ChatLiveMessage) -> Unit>()
    @Volatile
    private var activeConversationId: String? = null

    fun getActiveConversationId(): String? = activeConversationId

    fun setActiveConversation(conversationId: String?) {
        // Blank ids are stored as null, so no message then counts as open.
        activeConversationId = conversationId?.takeIf { it.isNotBlank() }
    }

    fun addListener(listener: (ChatLiveMessage) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (ChatLiveMessage) -> Unit) {
        // Removes only the same lambda instance that was added.
        listeners.remove(listener)
    }

    /** Avisa a los oyentes; devuelve true si el mensaje es de la conversación abierta. */
    fun notifyMessage(message: ChatLiveMessage): Boolean {
        listeners.forEach { it(message) }
        // Checked after all listeners have run.
        return activeConversationId == message.conversationId
    }
}
