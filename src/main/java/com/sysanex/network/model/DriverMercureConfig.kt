/*
 * Groups a Mercure hub URL, a token and a list of topic strings.
 */
package com.sysanex.network.model

data class DriverMercureConfig(
    val hubUrl: String,
    val token: String,
    val topics: List<String>,
)
