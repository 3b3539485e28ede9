package com.sysanex.realtime

/** Handles an action chosen on a live message. */
fun interface MercureActionDispatcher {
    /**
     * Receives the chosen action together with the message it came with.
     */
    fun onAction(action: MercureAction, message: MercureLiveMessage)
}
