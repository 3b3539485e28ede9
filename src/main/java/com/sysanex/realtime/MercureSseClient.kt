/*
 * Keeps a long-lived Mercure SSE subscription over OkHttp. It forwards each non-blank event whose
 * data parses as JSON to onEvent. start adds one topic query parameter per topic plus a bearer
 * token, and replaces any running stream; stop cancels the current stream. Each stream's callbacks
 * check their own stopped flag, so nothing reaches the callbacks after stop or after a newer
 * start. sseHttpClient supplies a client without a read timeout for this use.
 */
package com.sysanex.realtime

import com.sysanex.driverapp.diagnostics.DiagnosticsHttp
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** Client SSE Mercure (OkHttp) — parsing multi-ligne géré par okhttp-sse. */
class MercureSseClient(
    private val httpClient: OkHttpClient,
    private val onEvent: (JSONObject) -> Unit,
    private val onOpen: () -> Unit = {},
    private val onDisconnected: () -> Unit = {},
) {
    private var eventSource: EventSource? = null
    // Reassigned by each start. Every listener captures its own instance, and stop sets only the
    // current one, because earlier instances were already set.
    private var stopped = AtomicBoolean(false)

    fun start(hubUrl: String, topics: List<String>, token: String) {
        // Cancels any earlier stream first, then gives the new stream its own stopped flag, so its
        // callbacks are delivered while the cancelled stream's late ones stay suppressed.
        stop()
        val stopped = AtomicBoolean(false).also { this.stopped = it }
        // With a blank hub URL or token, or no topics, nothing is opened and no callback fires.
        if (hubUrl.isBlank() || topics.isEmpty() || token.isBlank()) return

        // toHttpUrl throws for a malformed hub URL, so start does not return quietly in that case.
        val url = hubUrl.toHttpUrl().newBuilder().apply {
            topics.forEach { addQueryParameter("topic", it) }
        }.build()

        val request = Request.Builder()
            .url(url)
            .header("Accept", "text/event-stream")
            .header("Authorization", "Bearer $token")
            .build()

        val source = EventSources.createFactory(httpClient).newEventSource(
            request,
            object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    if (!stopped.get()) onOpen.invoke()
                }

                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String,
                ) {
                    if (stopped.get() || data.isBlank()) return
                    // Malformed JSON is dropped without a callback, and the SSE id and type are
                    // not passed on.
                    runCatching { JSONObject(data) }.onSuccess(onEvent::invoke)
                }

                override fun onClosed(eventSource: EventSource) {
                    if (!stopped.get()) onDisconnected.invoke()
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?,
                ) {
                    // Both a failure and a normal close report onDisconnected. This class does not
                    // reconnect by itself.
                    if (!stopped.get()) onDisconnected.invoke()
                }
            },
        )
        eventSource = source
    }

    fun stop() {
        stopped.set(true)
        eventSource?.cancel()
        eventSource = null
    }

    companion object {
        // SSE : pas de timeout de lecture (flux long-lived).
        private const val SSE_READ_TIMEOUT_SEC = 0L
        private const val SSE_CONNECT_TIMEOUT_SEC = 30L
        private const val SSE_WRITE_TIMEOUT_SEC = 30L

        /**
         * A read timeout of 0 disables it in OkHttp, so the client never closes an idle stream.
         * Each call builds a new client.
         */
        fun sseHttpClient(): OkHttpClient =
            OkHttpClient.Builder()
                .eventListenerFactory(DiagnosticsHttp.eventListenerFactory())
                .connectTimeout(SSE_CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(SSE_READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(SSE_WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
                .build()
    }
}
