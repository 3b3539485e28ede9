/*
 * Pairs one page of trip-history items with paging counts and the overall total.
 */
package com.sysanex.network.model

data class TripHistoryPage(
    val items: List<TripHistoryItem>,
    val page: Int,
    val pages: Int,
    val total: Int,
)
