/*
 * Wraps a single list of conversation summaries, with no paging counters.
 */
package com.sysanex.network.model

data class ConversationsPage(
    val items: List<ConversationSummary>,
)
