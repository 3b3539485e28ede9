// Stand-in for the operator's backend, written from the app's client calls (MercureSseClient,
// GET /api/driver/mercure); not the operator's code. This file: the Mercure hub, which streams
// each update published on a subscriber's topics as an SSE `data:` line.
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

internal class MercureHub {
    private class Subscriber(val topics: Set<String>, val queue: LinkedBlockingQueue<String> = LinkedBlockingQueue())

    private val subscribers = CopyOnWriteArrayList<Subscriber>()
    private val grants = ConcurrentHashMap<String, Set<String>>()
    val published = CopyOnWriteArrayList<Published>()
    val subscriberCount: Int get() = subscribers.size

    /** Records which topics a subscriber token may read. */
    fun grant(token: String, topics: Collection<String>) {
        grants[token] = topics.toSet()
    }

    /** Topics granted among [requested], or null when the token is unknown. */
    fun authorize(authorization: String?, requested: List<String>): Set<String>? {
        val granted = authorization?.removePrefix("Bearer ")?.trim()?.let { grants[it] } ?: return null
        return requested.filter { it in granted }.toSet()
    }

    /** One update, delivered once to each subscriber holding any of [topics]. */
    fun publish(topics: List<String>, event: JSONObject) {
        val line = event.toString()
        published += Published(topics, JSONObject(line))
        subscribers.filter { sub -> topics.any { it in sub.topics } }.forEach { it.queue.offer(line) }
    }

    /** Streams until the client goes away or [close]; a comment line every 15 s detects a gone client. */
    fun stream(ex: HttpExchange, topics: Set<String>) {
        ex.responseHeaders.set("Content-Type", "text/event-stream")
        ex.responseHeaders.set("Cache-Control", "no-cache")
        ex.sendResponseHeaders(200, 0)
        val sub = Subscriber(topics)
        subscribers += sub
        try {
            val out = ex.responseBody
            fun send(text: String) {
                out.write(text.toByteArray(Charsets.UTF_8))
                out.flush()
            }
            send(": subscribed\n\n")
            while (true) {
                val next = sub.queue.poll(15, TimeUnit.SECONDS)
                if (next == CLOSE) break
                send(if (next == null) ":\n\n" else "data: $next\n\n")
            }
        } catch (e: IOException) {
        } catch (e: InterruptedException) {
        } finally {
            subscribers -= sub
        }
    }

    fun close() = subscribers.forEach { it.queue.offer(CLOSE) }

    private companion object {
        const val CLOSE = "\u0000close"
    }
}
