// Stand-in for the operator's backend, written from the app's client calls. This file: the HTTP
// server on 127.0.0.1, tokens, maintenance, injected failures, the API for app tests, main().
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StubBackend private constructor(requestedPort: Int, seedJson: String) {
    /** The backend's time source; a test may replace it. */
    @Volatile var clock: Clock = Clock.systemUTC()
    /** The status the health endpoint reports. */
    @Volatile var healthStatus = "ok"

    private val lock = Any()
    internal val state = StubState(JSONObject(seedJson)) { now() }
    internal val startedAt: Instant = now()
    private val hub = MercureHub()
    private val routes = StubRoutes(this)
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val sessions = ConcurrentHashMap<String, Pair<String, Instant>>()
    private val failures = CopyOnWriteArrayList<Failure>()
    private val seen = CopyOnWriteArrayList<SeenRequest>()
    @Volatile private var maintenanceMessage: String? = null
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0).apply {
        createContext("/") { handle(it) }
        executor = pool
        start()
    }

    val port: Int = server.address.port
    val baseUrl: String = "http://127.0.0.1:$port"
    val hubUrl: String = "$baseUrl$HUB_PATH"

    private data class Failure(val method: String, val pathPrefix: String, val status: Int, val errorCode: String, val message: String)

    fun stop() {
        hub.close()
        server.stop(0)
        pool.shutdownNow()
    }

    // ---- control ----

    /** While on, every /api call answers 503 `{"error":"error.maintenance","message":…}`. */
    fun setMaintenance(on: Boolean, message: String = DEFAULT_MAINTENANCE_MESSAGE) {
        maintenanceMessage = if (on) message else null
    }

    val maintenance: Boolean get() = maintenanceMessage != null

    /** The next [method] call on a path starting with [pathPrefix] answers [status] with [errorCode]. */
    fun failNext(method: String, pathPrefix: String, status: Int, errorCode: String, message: String = errorCode) {
        failures += Failure(method, pathPrefix, status, errorCode, message)
    }

    /** A login token for [username], as `POST /api/login` would issue it. */
    fun issueToken(username: String = "driver"): String = synchronized(lock) { issueLoginToken(user(username)) }

    /** Invalidates every login token (the next authenticated call answers 401). */
    fun revokeTokens() = sessions.clear()

    fun settings(): JSONObject = synchronized(lock) { JSONObject(state.settings.toString()) }

    /** Deep-merges [patch] into the settings, bumps `etag` and publishes `settings_changed` to every driver. */
    fun updateSettings(patch: JSONObject) = synchronized(lock) {
        merge(state.settings, patch)
        val etag = ((state.settings.optString("etag").toIntOrNull() ?: 0) + 1).toString()
        state.settings.put("etag", etag)
        publish(
            state.users.values.filter { it.role == "driver" }.map { driverTopicOf(it.id) },
            json("event" to "settings_changed", "type" to "settings_changed", "etag" to etag, "publishedAt" to now()),
        )
    }

    /** Posts a chat message as [username] (e.g. the dispatcher), publishing it like the REST call does. */
    fun sendMessageAs(username: String, conversationId: String, body: String): Message = synchronized(lock) {
        val conv = state.conversations[conversationId] ?: error("no conversation $conversationId")
        routes.sendMessage(user(username), conv, body, null).first
    }

    // ---- Mercure ----

    fun publish(topic: String, event: JSONObject) = hub.publish(listOf(topic), event)

    fun userTopic(username: String = "driver") = userTopicOf(userId(username))
    fun driverTopic(username: String = "driver") = driverTopicOf(userId(username))
    fun companyTopic() = "/companies/${state.companyId}"
    fun tripTopic(tripId: String) = "/trips/$tripId"

    val published: List<Published> get() = hub.published.toList()
    val subscriberCount: Int get() = hub.subscriberCount

    // ---- read-only snapshots of the state ----

    private fun <T> read(block: StubState.() -> T): T = synchronized(lock) { state.block() }

    fun user(username: String): User = read { user(username) } ?: error("no user $username")
    fun userId(username: String): String = user(username).id
    val users get() = read { users.values.toList() }
    val trips get() = read { trips.values.toList() }
    fun activeTrip(username: String = "driver"): Trip? = read { activeTrip(userId(username)) }
    val passengers get() = read { passengers.values.toList() }
    fun passengers(tripId: String): List<Passenger> = read { tripPassengers(tripId) }
    val positions get() = read { positions.toList() }
    val captures get() = read { captures.toList() }
    val appStarts get() = read { appStarts.map { JSONObject(it.toString()) } }
    val crashes get() = read { crashes.map { JSONObject(it.toString()) } }
    val conversations get() = read { conversations.values.toList() }
    val messages get() = read { messages.toList() }
    val boardingOrders get() = read { orders.values.toList() }
    val boardedOrders get() = boardingOrders.filter { it.confirmedAt != null }
    fun activity(username: String = "driver"): List<JSONObject> = read { activity.filter { it.first == userId(username) }.map { JSONObject(it.second.toString()) } }

    /** Every request answered so far (oldest first, the last 10 000). */
    val requests: List<SeenRequest> get() = seen.toList()
    fun requests(method: String, pathPrefix: String) = requests.filter { it.method == method && it.path.startsWith(pathPrefix) }
    fun clearRequests() = seen.clear()

    /** Polls [condition] every 20 ms until it holds or [timeoutMs] passes. */
    fun await(timeoutMs: Long = 5_000, condition: StubBackend.() -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) if (System.currentTimeMillis() > end) return false else Thread.sleep(20)
        return true
    }

    // ---- internals used by the routes ----

    internal fun now(): Instant = clock.instant()

    internal fun userTopicOf(userId: String) = "/users/$userId"
    internal fun driverTopicOf(userId: String) = "/drivers/$userId"

    internal fun topicsFor(u: User) =
        listOfNotNull(userTopicOf(u.id), driverTopicOf(u.id).takeIf { u.role == "driver" }, companyTopic())

    internal fun publish(topics: List<String>, event: JSONObject) = hub.publish(topics, event)

    internal fun publishSeats(t: Trip) = publish(listOf(driverTopicOf(t.driverUserId), tripTopic(t.id)), json(
        "event" to "trip_seats_updated", "type" to "trip_seats_updated", "tripId" to t.id, "occupiedSeats" to state.takenSeats(t.id).sorted(), "publishedAt" to now(),
    ))

    internal fun issueLoginToken(u: User): String {
        val exp = now().plus(Duration.ofHours(12))
        val token = jwt(json("sub" to u.id, "username" to u.username, "role" to u.role, "companyId" to u.companyId,
            "iat" to now().epochSecond, "exp" to exp.epochSecond, "jti" to UUID.randomUUID().toString()))
        sessions[token] = u.id to exp
        return token
    }

    internal fun issueMercureToken(u: User, topics: List<String>): String {
        val token = jwt(json("sub" to u.id, "exp" to now().plus(Duration.ofHours(12)).epochSecond, "mercure" to json("subscribe" to topics)))
        hub.grant(token, topics)
        return token
    }

    private fun jwt(claims: JSONObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val signed = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(claims.toString().toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return signed + "." + enc.encodeToString(mac.doFinal(signed.toByteArray()))
    }

    private fun authenticate(header: String?): User? {
        val (userId, exp) = header?.takeIf { it.startsWith("Bearer ") }?.let { sessions[it.removePrefix("Bearer ").trim()] } ?: return null
        return if (now().isBefore(exp)) state.users[userId] else null
    }

    private fun merge(into: JSONObject, patch: JSONObject) {
        for (k in patch.keys()) {
            val v = patch.get(k)
            val current = into.optJSONObject(k)
            if (v is JSONObject && current != null) merge(current, v) else into.put(k, v)
        }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.replace(Regex("/{2,}"), "/").let { if (it.length > 1) it.trimEnd('/') else it }
            val rawQuery = ex.requestURI.rawQuery
            val query = rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .groupBy({ decode(it.substringBefore('=')) }, { decode(it.substringAfter('=', "")) })
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }
            val method = ex.requestMethod.uppercase()
            // Only GET subscriptions are served at the hub path, and a POST here falls through to
            // the routes and gets 404. A Mercure hub also accepts publications by POST to this
            // URL; here updates come only from publish() calls in this process.
            if (path == HUB_PATH && method == "GET") {
                // A token counts only if this instance issued it through issueMercureToken, and
                // its grant never expires. A requested topic is kept only on an exact string
                // match. A Mercure hub instead checks the JWT's signature and exp, then matches
                // topics against its mercure.subscribe claim, which may also hold URI templates or
                // *.
                val topics = hub.authorize(headers["authorization"], query["topic"].orEmpty())
                val status = if (topics == null) 401 else if (topics.isEmpty()) 403 else 200
                record(SeenRequest(method, path, rawQuery, headers, "", status))
                if (topics.isNullOrEmpty()) send(ex, errorReply(status, "error.mercure_unauthorized", "No readable topic for this token."))
                else hub.stream(ex, topics)
                return
            }
            val body = ex.requestBody.readBytes()
            val call = Call(method, path, query, headers, body)
            val reply = try {
                synchronized(lock) { dispatch(call) }
            } catch (e: ApiError) {
                errorReply(e.status, e.code, e.message ?: e.code)
            } catch (e: Exception) {
                errorReply(500, "error.internal", e.toString())
            }
            val text = if (headers["content-type"].orEmpty().startsWith("multipart/")) "<multipart ${body.size} bytes>" else String(body, Charsets.UTF_8)
            record(SeenRequest(method, path, rawQuery, headers, text, reply.status))
            send(ex, reply)
        } catch (e: IOException) { // the client went away
        } finally {
            ex.close()
        }
    }

    private fun dispatch(c: Call): Reply {
        maintenanceMessage?.let { if (c.path.startsWith("/api/")) return errorReply(503, "error.maintenance", it) }
        failures.firstOrNull { it.method.equals(c.method, ignoreCase = true) && c.path.startsWith(it.pathPrefix) }?.let {
            failures.remove(it)
            return errorReply(it.status, it.errorCode, it.message)
        }
        val route = routes.all.firstOrNull { it.method == c.method && it.regex.matches(c.path) }
            ?: return errorReply(404, "error.not_found", "No route for ${c.method} ${c.path}.")
        c.params = route.regex.matchEntire(c.path)!!.groupValues.drop(1)
        if (route.auth) {
            c.user = authenticate(c.header("Authorization")) ?: return errorReply(401, "error.unauthorized", "A valid login token is required.")
            if (c.path.startsWith("/api/driver/") && c.user.role != "driver") {
                return errorReply(403, "error.driver_role_required", "Only drivers may use this endpoint.")
            }
        }
        return route.handler(c)
    }

    private fun errorReply(status: Int, code: String, message: String) = Reply(status, json("error" to code, "message" to message))

    private fun record(r: SeenRequest) = seen.add(r).also { if (seen.size > 10_000) seen.removeAt(0) }

    private fun send(ex: HttpExchange, reply: Reply) {
        val bytes = reply.body?.toString()?.toByteArray(Charsets.UTF_8)
        if (bytes == null || bytes.isEmpty() || reply.status == 204) {
            ex.sendResponseHeaders(reply.status, -1)
            return
        }
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    companion object {
        const val HUB_PATH = "/.well-known/mercure"
        const val DEFAULT_MAINTENANCE_MESSAGE = "Scheduled maintenance is in progress. Please try again in a few minutes."

        /** Starts a backend on 127.0.0.1:[port] (0 = any free port) with [seed] JSON or the shipped seed. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, seed: String? = null): StubBackend = StubBackend(port, seed ?: defaultSeed())

        fun defaultSeed(): String =
            StubBackend::class.java.getResourceAsStream("/stubs/backend/seed.json")!!.use { String(it.readBytes(), Charsets.UTF_8) }
    }
}

internal class Part(val contentType: String?, val data: ByteArray) {
    val text: String? get() = String(data, Charsets.UTF_8).trim().ifEmpty { null }
}

/** multipart/form-data, as OkHttp's MultipartBody writes it. */
internal object Multipart {
    fun parse(contentType: String?, body: ByteArray): Map<String, Part> {
        val boundary = contentType?.takeIf { it.startsWith("multipart/", ignoreCase = true) }
            ?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"', ' ')
        if (boundary.isNullOrEmpty()) throw ApiError(400, "error.multipart_required", "A multipart/form-data body is required.")
        return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).mapNotNull { raw ->
            val sep = raw.indexOf("\r\n\r\n")
            if (raw.startsWith("--") || sep < 0) return@mapNotNull null
            val head = raw.substring(0, sep)
            val name = Regex("""[;\s]name="([^"]*)"""").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to Part(
                Regex("""(?i)content-type:\s*([^\r\n]+)""").find(head)?.groupValues?.get(1)?.trim(),
                raw.substring(sep + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1),
            )
        }.toMap()
    }
}

/** Runs the backend alone: `mvn -q -pl stubs/backend exec:java -Dexec.args=8080`. */
fun main(args: Array<String>) {
    val backend = StubBackend.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println(backend.baseUrl)
    Thread.currentThread().join()
}
