/*
 * Holds one page of activity entries with page, pages, total and limit counters.
 */
package com.sysanex.network.model

data class DriverActivityPage(
    val items: List<DriverActivityEntry>,
    val page: Int,
    val pages: Int,
    val total: Int,
    val limit: Int,
)
