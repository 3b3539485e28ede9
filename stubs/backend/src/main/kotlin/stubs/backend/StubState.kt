// Stand-in for the operator's backend, written from the app's client calls. This file: the
// in-memory records and the seed loader.
package stubs.backend

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit

/**
 * Builds every collection once from a seed JSON object, in order: users, routes with their stops,
 * seat schemas, trips, boarding orders, conversations. Seeded trips and messages name their driver
 * or sender by username, and times containing "P" are durations added to the injected clock. Each
 * seeded passenger's fare is the alighting stop's priceCents minus the boarding stop's, and each
 * trip writes a "trip.started" activity entry plus a "trip.ended" one when it has an end time.
 * nextId numbers each prefix separately from 1001, and the JSON helpers turn missing, null, blank
 * or non-numeric values into Kotlin nulls.
 */
const val BOARDING = "boarding_at_origin"
const val IN_TRANSIT = "in_transit"
const val COMPLETED = "completed"
const val ALIGHTED = "alighted"

data class User(
    val id: String, val username: String, val password: String, val role: String, val roleLabel: String,
    val email: String, val fullName: String, val preferredLocale: String, val companyId: String,
    val driverId: String?, val presence: String, val presenceDescription: String? = null,
    val presenceUpdatedAt: Instant? = null, val lastLoginAt: Instant? = null,
)

data class Stop(val id: String, val label: String, val sortOrder: Int, val priceCents: Int, val latitude: Double?, val longitude: Double?)

data class TravelRoute(val id: String, val origin: String, val destination: String, val companyId: String, val stops: List<Stop>) {
    val label: String get() = "$origin — $destination"
    fun stop(id: String?): Stop? = stops.firstOrNull { it.id == id }
}

data class SeatSchema(val id: String, val name: String, val seatCount: Int)

data class Trip(
    val id: String, val readableId: String, val driverUserId: String, val routeId: String, val seatSchemaId: String,
    val phase: String, val startedAt: Instant, val departedAt: Instant? = null, val endedAt: Instant? = null,
    val estimatedDepartAt: String? = null, val expectedPassengerCount: Int? = null,
) {
    val active: Boolean get() = phase != COMPLETED
    val status: String get() = if (active) "active" else "completed"
}

/** status: `onboard` (walk-on), `confirmed` (boarding order), `alighted`. */
data class Passenger(
    val id: String, val tripId: String, val displayName: String, val seatSlotNumber: Int,
    val boardingStopId: String, val alightingStopId: String, val fareCents: Int, val status: String,
    val boardedAt: Instant?, val alightedAt: Instant? = null, val orderId: String? = null,
)

/** A reservation; `tripId` null binds it to whichever trip is the driver's active one. */
data class BoardingOrder(
    val id: String, val tripId: String?, val displayName: String, val seatCount: Int,
    val boardingStop: String, val alightingStop: String, val confirmedTripId: String? = null, val confirmedAt: Instant? = null,
)

/** endpoint: `positions` or `live-signals`. */
data class Position(
    val userId: String, val tripId: String?, val latitude: Double, val longitude: Double,
    val recordedAt: Instant, val receivedAt: Instant, val endpoint: String,
)

class Capture(
    val tripId: String, val clientCaptureId: String, val capturedAt: String, val latitude: Double?, val longitude: Double?,
    val contentType: String?, val image: ByteArray,
)

data class Conversation(val id: String, val type: String, val companyId: String, val participantIds: List<String>, val readAt: Map<String, Instant> = emptyMap())

data class Message(val id: String, val conversationId: String, val senderId: String, val body: String, val sentAt: Instant, val clientMessageId: String? = null)

data class SeenRequest(val method: String, val path: String, val query: String?, val headers: Map<String, String>, val body: String, val status: Int)

data class Published(val topics: List<String>, val event: JSONObject)

internal fun iso(i: Instant?): String? = i?.truncatedTo(ChronoUnit.SECONDS)?.toString()

internal fun parseTime(s: String?): Instant? = s?.let { runCatching { OffsetDateTime.parse(it).toInstant() }.getOrNull() }

/** A JSON object from pairs: null values are left out, instants become ISO strings. */
internal fun json(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
    for ((k, v) in pairs) {
        put(k, when (v) {
            is Instant -> iso(v)
            is Collection<*>, is Map<*, *> -> JSONObject.wrap(v)
            else -> v
        })
    }
}

internal fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key).trim().ifEmpty { null }

internal fun JSONObject.num(key: String): Double? = if (isNull(key)) null else optDouble(key).takeUnless { it.isNaN() }

internal fun JSONObject.int(key: String): Int? = if (isNull(key)) null else optInt(key, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }

internal fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it) }

/** All mutable state; every access holds the backend's lock. */
internal class StubState(seed: JSONObject, private val now: () -> Instant) {
    val companyId: String = seed.getJSONObject("company").getString("id")
    val companyName: String = seed.getJSONObject("company").getString("name")
    val users = LinkedHashMap<String, User>()
    val routes = LinkedHashMap<String, TravelRoute>()
    val schemas = LinkedHashMap<String, SeatSchema>()
    val trips = LinkedHashMap<String, Trip>()
    val passengers = LinkedHashMap<String, Passenger>()
    val orders = LinkedHashMap<String, BoardingOrder>()
    val conversations = LinkedHashMap<String, Conversation>()
    val messages = mutableListOf<Message>()
    val positions = mutableListOf<Position>()
    val captures = mutableListOf<Capture>()
    /** Per user id, newest last: `{id, occurredAt, action, label, description, source, subjectType, subjectId, metadata}`. */
    val activity = mutableListOf<Pair<String, JSONObject>>()
    val places: List<JSONObject> = seed.optJSONArray("places").objects()
    val appStarts = mutableListOf<JSONObject>()
    val crashes = mutableListOf<JSONObject>()
    val settings: JSONObject = seed.optJSONObject("settings") ?: JSONObject()
    private val seqs = HashMap<String, Int>()

    /** t-1001, t-1002, … p-1001, … */
    fun nextId(prefix: String) = "$prefix-${((seqs[prefix] ?: 1000) + 1).also { seqs[prefix] = it }}"

    fun user(username: String): User? = users.values.firstOrNull { it.username == username }

    fun route(trip: Trip): TravelRoute = routes.getValue(trip.routeId)

    fun activeTrip(userId: String): Trip? = trips.values.firstOrNull { it.driverUserId == userId && it.active }

    fun tripPassengers(tripId: String) = passengers.values.filter { it.tripId == tripId }.sortedBy { it.seatSlotNumber }

    fun takenSeats(tripId: String) = tripPassengers(tripId).filter { it.status != ALIGHTED }.map { it.seatSlotNumber }.toSet()

    fun tripPositions(tripId: String) = positions.filter { it.tripId == tripId }.sortedBy { it.recordedAt }

    /** Activity feed entry; "trip.started" is labelled "Trip started". */
    fun log(userId: String, action: String, description: String, source: String, type: String, id: String, tripId: String? = null, at: Instant = now()) {
        activity += userId to json(
            "id" to nextId("a"), "occurredAt" to at, "action" to action, "label" to action.replace('.', ' ').replaceFirstChar { it.uppercase() },
            "description" to description, "source" to source,
            "subjectType" to type, "subjectId" to id, "metadata" to json("tripId" to tripId),
        )
    }

    private fun JSONObject.s(key: String): String = getString(key)

    /** Seed times are ISO instants or durations relative to start-up, e.g. `-PT2H`. */
    private fun time(v: String?): Instant? =
        v?.let { if ("P" in it) now().plus(Duration.parse(it)) else Instant.parse(it) }

    init {
        for (u in seed.optJSONArray("users").objects()) {
            users[u.s("id")] = User(
                u.s("id"), u.s("username"), u.s("password"), u.s("role"),
                u.str("roleLabel") ?: u.s("role"), u.optString("email"), u.optString("fullName"),
                u.str("preferredLocale") ?: "en", companyId, u.str("driverId"), u.str("presence") ?: "offline",
                u.str("presenceDescription"),
            )
        }
        for (r in seed.optJSONArray("routes").objects()) {
            val stops = r.optJSONArray("stops").objects().map {
                Stop(it.s("id"), it.s("label"), it.optInt("sortOrder"), it.optInt("priceCents"), it.num("latitude"), it.num("longitude"))
            }
            routes[r.s("id")] = TravelRoute(r.s("id"), r.s("origin"), r.s("destination"), companyId, stops)
        }
        for (o in seed.optJSONArray("seatSchemas").objects()) {
            schemas[o.s("id")] = SeatSchema(o.s("id"), o.s("name"), o.getInt("seatCount"))
        }
        for (t in seed.optJSONArray("trips").objects()) {
            val driver = user(t.s("driver"))!!
            val trip = Trip(
                t.s("id"), t.s("readableId"), driver.id, t.s("routeId"), t.s("seatSchemaId"),
                t.s("phase"), time(t.str("startedAt"))!!, time(t.str("departedAt")), time(t.str("endedAt")),
            )
            trips[trip.id] = trip
            for (p in t.optJSONArray("positions").objects()) {
                val at = time(p.str("recordedAt"))!!
                positions += Position(driver.id, trip.id, p.getDouble("latitude"), p.getDouble("longitude"), at, at, "positions")
            }
            val route = route(trip)
            for (p in t.optJSONArray("passengers").objects()) {
                val from = route.stop(p.s("boardingStopId"))!!
                val to = route.stop(p.s("alightingStopId"))!!
                val status = p.s("status")
                passengers[p.s("id")] = Passenger(
                    p.s("id"), trip.id, p.s("displayName"), p.getInt("seatSlotNumber"), from.id, to.id,
                    to.priceCents - from.priceCents, status, trip.departedAt ?: trip.startedAt,
                    if (status == ALIGHTED) trip.endedAt else null,
                )
            }
            val desc = "${trip.readableId} · ${route.label}"
            log(driver.id, "trip.started", desc, "mobile-driver", "trip", trip.id, at = trip.startedAt)
            trip.endedAt?.let { log(driver.id, "trip.ended", desc, "mobile-driver", "trip", trip.id, at = it) }
        }
        for (o in seed.optJSONArray("boardingOrders").objects()) {
            orders[o.s("id")] = BoardingOrder(
                o.s("id"), o.str("tripId"), o.s("displayName"), o.optInt("seatCount", 1),
                o.s("boardingStop"), o.s("alightingStop"),
            )
        }
        for (cv in seed.optJSONArray("conversations").objects()) {
            val names = cv.getJSONArray("participants")
            val ids = (0 until names.length()).map { user(names.getString(it))!!.id }
            for (m in cv.optJSONArray("messages").objects()) {
                messages += Message(m.s("id"), cv.s("id"), user(m.s("from"))!!.id, m.s("body"), time(m.str("sentAt"))!!)
            }
            conversations[cv.s("id")] = Conversation(cv.s("id"), cv.optString("type", "staff_direct"), companyId, ids)
        }
    }
}
