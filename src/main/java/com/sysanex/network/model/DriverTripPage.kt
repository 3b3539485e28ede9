/*
 * Holds one page of trip summaries with its page number, page count and a total.
 */
package com.sysanex.network.model

data class DriverTripPage(
    val items: List<DriverTripSummary>,
    val page: Int,
    val pages: Int,
    val total: Int,
)
