/*
 * Wraps a MercureSseClient built from the given OkHttp client and callbacks. Start and stop
 * forward to it unchanged, and the companion exposes the client's own SSE-configured HTTP client.
 */
package com.sysanex.driverapp.realtime

import com.sysanex.realtime.MercureSseClient

import okhttp3.OkHttpClient

import org.json.JSONObject

class DriverMercureListener(
    httpClient: OkHttpClient,
    onEvent: (JSONObject) -> Unit,
    onOpen: () -> Unit = {},
    onDisconnected: () -> Unit = {},
) {
    private val client = MercureSseClient(httpClient, onEvent, onOpen, onDisconnected)

    fun start(hubUrl: String, topics: List<String>, token: String) {
        client.start(hubUrl, topics, token)
    }

    fun stop() {
        client.stop()
    }

    companion object {
        fun sseHttpClient(): OkHttpClient = MercureSseClient.sseHttpClient()
    }
}
