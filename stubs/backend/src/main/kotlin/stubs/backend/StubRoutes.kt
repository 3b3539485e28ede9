// Stand-in for the operator's backend, written from the app's client calls (com.sysanex.network,
// PositionApi). This file: the REST endpoints, computed from and applied to the in-memory state.
package stubs.backend

import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** An error answer; without a message, "error.seat_taken" reads "Seat taken.". */
internal class ApiError(val status: Int, val code: String, message: String? = null) :
    RuntimeException(message ?: (code.removePrefix("error.").replace('_', ' ').replaceFirstChar { it.uppercase() } + "."))

internal class Reply(val status: Int, val body: Any? = null)

internal class Route(val method: String, val regex: Regex, val auth: Boolean, val handler: (Call) -> Reply)

internal class Call(val method: String, val path: String, val query: Map<String, List<String>>, val headers: Map<String, String>, val body: ByteArray) {
    var params: List<String> = emptyList()
    lateinit var user: User
    val json: JSONObject by lazy { runCatching { JSONObject(String(body, Charsets.UTF_8).ifBlank { "{}" }) }.getOrElse { fail(400, "invalid_json") } }

    fun q(name: String): String? = query[name]?.firstOrNull()
    fun header(name: String): String? = headers[name.lowercase()]
}

private fun ok(body: Any?) = Reply(200, body)

/** Message ids never repeat within a JVM, as a server's do not: the app drops a chat message id it has seen. */
private val messageIds = AtomicInteger(1000)

private fun fail(status: Int, code: String, message: String? = null): Nothing = throw ApiError(status, "error.$code", message)

private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val rad = Math.PI / 180
    val h = sin((lat2 - lat1) * rad / 2).let { it * it } + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).let { it * it }
    return 2 * 6371.0 * asin(sqrt(h))
}

internal class StubRoutes(private val b: StubBackend) {
    val all = mutableListOf<Route>()
    private val s: StubState get() = b.state
    private val phaseLabels = mapOf(BOARDING to "Boarding at origin", IN_TRANSIT to "In transit", COMPLETED to "Completed")
    private val presences = mapOf("online" to "Online", "away" to "Away", "offline" to "Offline", "unavailable" to "Unavailable")

    private fun on(method: String, path: String, auth: Boolean = true, handler: (Call) -> Reply) {
        all += Route(method, Regex(path.replace(".", "\\.").replace(Regex("\\{\\w+}"), "([^/]+)")), auth, handler)
    }

    init {
        // Before login: health, bootstrap, app key, diagnostics, auth.
        on("GET", "/api/health", auth = false) { ok(health()) }
        on("GET", "/health", auth = false) { ok(health()) }
        on("GET", "/api/driver/bootstrap", auth = false) { ok(json("checkAppKey" to true)) }
        // A licence server that refuses every app key.
        on("POST", "/api/driver/license-keys/verify", auth = false) { fail(422, "license_key_invalid", "This app key is not valid.") }
        on("POST", "/api/driver/license-keys/replace") { fail(422, "license_key_invalid", "This app key is not valid.") }
        on("POST", "/api/driver/license-keys/deactivate") { Reply(204) }
        on("POST", "/api/driver/app-start", auth = false) { s.appStarts += it.json; Reply(204) }
        on("POST", "/api/driver/crashes", auth = false) { c ->
            Reply(202, json("accepted" to c.json.optJSONArray("crashes").objects().ifEmpty { fail(422, "crashes_required") }.also { s.crashes += it }.size))
        }
        on("POST", "/api/login", auth = false) { login(it) }
        on("POST", "/api/forgot-password", auth = false) { forgotPassword(it) }
        on("POST", "/api/password/forgot", auth = false) { forgotPassword(it) }
        // Account
        on("GET", "/api/me") { c ->
            c.user.run {
                ok(json("userId" to id, "username" to username, "role" to role, "email" to email, "fullName" to fullName,
                    "companyId" to companyId, "preferredLocale" to preferredLocale, "driverId" to driverId))
            }
        }
        on("PATCH", "/api/me") { updateProfile(it) }
        on("PATCH", "/api/me/profile") { updateProfile(it) }
        on("GET", "/api/me/ping") { Reply(204) }
        on("GET", "/api/me/settings") { ok(JSONObject(s.settings.toString())) }
        on("POST", "/api/me/change-password") { changePassword(it) }
        on("GET", "/api/driver/status") { ok(driverStatus(it.user)) }
        on("PATCH", "/api/driver/status") { c ->
            val presence = c.json.str("presence")?.lowercase()
            if (presence == null || presence !in presences) fail(422, "invalid_presence")
            val u = c.user.copy(presence = presence, presenceDescription = c.json.str("description"), presenceUpdatedAt = now())
            s.users[u.id] = u
            log(c, "presence.changed", presences.getValue(presence), "user", u.id)
            ok(driverStatus(u))
        }
        // Positions
        on("POST", "/api/positions") { storePositions(it, "positions"); Reply(201) }
        on("POST", "/api/me/live-signals") { storePositions(it, "live-signals"); Reply(204) }
        // Trips
        on("GET", "/api/driver/trips") { c ->
            ok(page(c, s.trips.values.filter { it.driverUserId == c.user.id }.sortedByDescending { it.startedAt }, 20) { tripSummary(it) })
        }
        on("GET", "/api/driver/trips/active") { c -> s.activeTrip(c.user.id)?.let { ok(tripSummary(it)) } ?: Reply(204) }
        on("POST", "/api/driver/trips/start") { startTrip(it) }
        on("GET", "/api/driver/trips/{id}") { ok(tripDetail(trip(it.params[0]))) }
        on("POST", "/api/driver/trips/{id}/depart") { advance(it, IN_TRANSIT) }
        on("POST", "/api/driver/trips/{id}/end") { advance(it, COMPLETED) }
        on("PATCH", "/api/driver/trips/{id}/boarding-estimate") { boardingEstimate(it) }
        on("POST", "/api/driver/trips/{id}/captures") { capture(it) }
        on("GET", "/api/driver/trip-routes") { c -> ok(json("items" to s.routes.values.filter { it.companyId == c.user.companyId }.map { routeJson(it) })) }
        on("GET", "/api/driver/seat-schemas") { ok(JSONArray(s.schemas.values.map { schemaJson(it) })) }
        on("GET", "/api/trips") { fleet(it) }
        // Passengers and boarding orders
        on("GET", "/api/trips/{id}/trip-passengers") { c -> ok(json("items" to s.tripPassengers(trip(c.params[0]).id).map { passengerJson(it) })) }
        on("POST", "/api/trip-passengers") { addPassenger(it) }
        on("POST", "/api/trip-passengers/{id}/offboard") { offboard(it) }
        on("GET", "/api/driver/boarding-orders/{id}") { ok(orderJson(order(it), it.user)) }
        on("POST", "/api/driver/boarding-orders/{id}/confirm-boarding") { confirmOrder(it) }
        // Stats, activity, geo
        on("GET", "/api/driver/stats") { stats(it) }
        on("GET", "/api/driver/activity") { c ->
            val mine = s.activity.filter { it.first == c.user.id }.map { it.second }.reversed().sortedByDescending { it.getString("occurredAt") }
            ok(page(c, mine, (c.q("limit")?.toIntOrNull() ?: 30).coerceIn(1, 100)) { it })
        }
        on("GET", "/api/geo-areas/resolve-location.json") { resolveLocation(it) }
        // Team and chat
        on("GET", "/api/driver/company") { company(it) }
        on("GET", "/api/conversations") { c ->
            val type = c.q("type")
            val items = s.conversations.values.filter { c.user.id in it.participantIds && (type == null || it.type == type) }
            ok(json("items" to items.sortedByDescending { lastMessage(it)?.sentAt }.map { conversationJson(it, c.user) }))
        }
        on("POST", "/api/conversations") { openConversation(it) }
        on("GET", "/api/conversations/{id}/messages") { messagePage(it) }
        on("POST", "/api/conversations/{id}/messages") { c ->
            val (msg, created) = sendMessage(c.user, conversation(c), c.json.str("body"), c.json.str("clientMessageId"))
            Reply(if (created) 201 else 200, messageJson(msg))
        }
        on("PATCH", "/api/conversations/{id}/read") { c ->
            val conv = conversation(c)
            s.conversations[conv.id] = conv.copy(readAt = conv.readAt + (c.user.id to now()))
            Reply(204)
        }
        // Mercure: hub URL, subscriber token and this user's topics (plus the trip's).
        on("GET", "/api/driver/mercure") { c ->
            val topics = b.topicsFor(c.user) + listOfNotNull(c.q("tripId")?.let { b.tripTopic(trip(it).id) })
            ok(json("hubUrl" to b.hubUrl, "token" to b.issueMercureToken(c.user, topics), "topics" to topics))
        }
    }

    private fun now() = b.now()

    private fun log(c: Call, action: String, description: String, type: String, id: String, tripId: String? = null, user: User = c.user) =
        s.log(user.id, action, description, c.header("X-ST-Client-Source") ?: "api", type, id, tripId)

    private fun <T> page(c: Call, all: List<T>, size: Int, item: (T) -> JSONObject): JSONObject {
        val page = (c.q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return json("items" to all.drop((page - 1) * size).take(size).map(item), "page" to page,
            "pages" to maxOf(1, (all.size + size - 1) / size), "total" to all.size, "limit" to size)
    }

    // ---- auth and account ----

    private fun health() =
        json("status" to b.healthStatus, "version" to "stub-1.0.0", "created_at" to b.startedAt, "last_migration" to "Version20250101000000", "timestamp" to now())

    private fun login(c: Call): Reply {
        val username = c.json.str("username") ?: fail(400, "credentials_required")
        val user = s.user(username)?.takeIf { it.password == c.json.optString("password") } ?: fail(401, "invalid_credentials")
        s.users[user.id] = user.copy(lastLoginAt = now())
        log(c, "session.started", "Signed in as ${user.username}", "user", user.id, user = user)
        return ok(json("token" to b.issueLoginToken(user)))
    }

    private fun forgotPassword(c: Call): Reply =
        ok(json("message" to "A reset link is on its way to ${c.json.str("email") ?: fail(422, "email_required")} if it has an account."))

    private fun updateProfile(c: Call): Reply {
        val name = c.json.str("fullName")?.takeIf { it.length <= 100 } ?: fail(422, "invalid_full_name")
        val u = c.user.copy(fullName = name, preferredLocale = c.json.str("preferredLocale") ?: c.user.preferredLocale)
        s.users[u.id] = u
        log(c, "profile.updated", name, "user", u.id)
        return ok(json("fullName" to u.fullName, "preferredLocale" to u.preferredLocale))
    }

    private fun changePassword(c: Call): Reply {
        val current = c.json.optString("currentPassword")
        val next = c.json.optString("newPassword")
        when {
            current != c.user.password -> fail(400, "invalid_current_password", "The current password is not correct.")
            next.length < 6 -> fail(400, "password_too_short")
            next == current -> fail(400, "password_unchanged")
        }
        s.users[c.user.id] = c.user.copy(password = next)
        log(c, "password.changed", "The account password was changed", "user", c.user.id)
        return ok(json("status" to "ok"))
    }

    private fun intervals(into: JSONObject = JSONObject()) =
        into.apply { for (k in listOf("gpsSignalIntervalSeconds", "driverGpsSignalIntervalSeconds")) put(k, s.settings.opt(k)) }

    private fun driverStatus(u: User) = intervals(json(
        "presence" to u.presence, "presenceLabel" to presences[u.presence], "description" to u.presenceDescription,
        "updatedAt" to u.presenceUpdatedAt, "tracking" to intervals(),
    ))

    /** The newest fix at top level, older ones in `points[]`; each stored as a [Position]. */
    private fun storePositions(c: Call, endpoint: String) {
        val tripId = c.json.str("tripId")?.also { ownTrip(c, it) }
        if (endpoint == "positions" && tripId == null) fail(422, "trip_required")
        val received = now()
        s.positions += (c.json.optJSONArray("points").objects() + c.json).map { p ->
            val lat = p.num("latitude")?.takeIf { it in -90.0..90.0 } ?: fail(422, "invalid_position")
            val lng = p.num("longitude")?.takeIf { it in -180.0..180.0 } ?: fail(422, "invalid_position")
            val at = p.str("recordedAt")?.let { parseTime(it) ?: fail(422, "invalid_recorded_at") }
            Position(c.user.id, tripId, lat, lng, at ?: received, received, endpoint)
        }
    }

    // ---- trips ----

    private fun trip(id: String) = s.trips[id] ?: fail(404, "trip_not_found")

    private fun ownTrip(c: Call, id: String = c.params[0]) = trip(id).also { if (it.driverUserId != c.user.id) fail(403, "trip_forbidden") }

    private fun activeOwnTrip(c: Call, id: String = c.params[0]) = ownTrip(c, id).also { if (!it.active) fail(409, "trip_not_active") }

    private fun stopJson(st: Stop?) = st?.let {
        json("id" to it.id, "label" to it.label, "name" to it.label, "sortOrder" to it.sortOrder, "priceCents" to it.priceCents,
            "latitude" to it.latitude, "longitude" to it.longitude)
    }

    private fun routeJson(r: TravelRoute) = json(
        "id" to r.id, "origin" to r.origin, "destination" to r.destination, "label" to r.label, "stops" to r.stops.map { stopJson(it) },
        "company" to json("id" to s.companyId, "name" to s.companyName),
    )

    private fun schemaJson(x: SeatSchema) = json("id" to x.id, "name" to x.name, "seatCount" to x.seatCount)

    private fun tripSummary(t: Trip) = s.route(t).let { r ->
        json(
            "id" to t.id, "readableId" to t.readableId, "originLabel" to r.origin, "routeLabel" to r.label,
            "travelRoute" to json("id" to r.id, "origin" to r.origin, "destination" to r.destination),
            "startedAt" to t.startedAt, "departedAt" to t.departedAt, "endedAt" to t.endedAt,
            "status" to t.status, "phase" to t.phase,
        )
    }

    private fun tripDetail(t: Trip): JSONObject {
        val schema = s.schemas.getValue(t.seatSchemaId)
        return intervals(tripSummary(t)).apply {
            put("driverName", s.users[t.driverUserId]?.fullName)
            put("travelRoute", routeJson(s.route(t)))
            put("seatSchema", schemaJson(schema))
            put("seats", seatsJson(t, schema))
            put("boardingEstimate", json("estimatedDepartAt" to t.estimatedDepartAt, "expectedPassengerCount" to t.expectedPassengerCount))
            put("tripCapture", s.settings.optJSONObject("tripCapture")?.let { JSONObject(it.toString()) })
            put("positions", JSONArray(s.tripPositions(t.id).map { json("latitude" to it.latitude, "longitude" to it.longitude, "recordedAt" to it.recordedAt) }))
            put("captureCount", s.captures.count { it.tripId == t.id })
        }
    }

    /** Driver cell, then four seats a row with an aisle in column 2. */
    private fun seatsJson(t: Trip, schema: SeatSchema): JSONArray {
        val taken = s.takenSeats(t.id)
        val cells = mutableListOf(json("kind" to "driver", "gridRow" to 0, "gridColumn" to 0))
        for (n in 1..schema.seatCount) {
            val (row, col) = (n - 1) / 4 + 1 to (n - 1) % 4
            if (col == 2) cells += json("kind" to "aisle", "gridRow" to row, "gridColumn" to 2)
            cells += json("kind" to "seat", "slotNumber" to n, "gridRow" to row, "gridColumn" to if (col < 2) col else col + 1,
                "occupied" to (n in taken), "passengerAssignable" to (n !in taken && t.active))
        }
        return JSONArray(cells)
    }

    private fun startTrip(c: Call): Reply {
        val route = c.json.str("travelRouteId")?.let { s.routes[it] }?.takeIf { it.companyId == c.user.companyId } ?: fail(422, "travel_route_not_found")
        val schema = c.json.str("seatSchemaId")?.let { s.schemas[it] } ?: fail(422, "seat_schema_not_found")
        s.activeTrip(c.user.id)?.let { fail(409, "driver_active_trip_exists", "Trip ${it.readableId} is still active.") }
        val id = s.nextId("t")
        val trip = Trip(id, "TR-" + id.removePrefix("t-"), c.user.id, route.id, schema.id, BOARDING, now())
        s.trips[id] = trip
        log(c, "trip.started", "${trip.readableId} · ${route.label}", "trip", id)
        return Reply(201, tripDetail(trip))
    }

    /** boarding_at_origin → in_transit (depart) → completed (end, from either phase). */
    private fun advance(c: Call, phase: String): Reply {
        val t = activeOwnTrip(c)
        if (phase == IN_TRANSIT && t.phase != BOARDING) fail(409, "trip_already_departed")
        val u = if (phase == IN_TRANSIT) t.copy(phase = phase, departedAt = now()) else t.copy(phase = phase, endedAt = now())
        s.trips[t.id] = u
        log(c, if (phase == IN_TRANSIT) "trip.departed" else "trip.ended", "${u.readableId} · ${s.route(u).label}", "trip", u.id)
        return ok(tripDetail(u))
    }

    /** Fields left out keep their value. */
    private fun boardingEstimate(c: Call): Reply {
        val (t, j) = activeOwnTrip(c) to c.json
        val u = t.copy(
            estimatedDepartAt = if (!j.has("estimatedDepartAt")) t.estimatedDepartAt else j.str("estimatedDepartAt")?.takeIf { parseTime(it) != null } ?: fail(422, "invalid_depart_at"),
            expectedPassengerCount = if (!j.has("expectedPassengerCount")) t.expectedPassengerCount else j.int("expectedPassengerCount")?.takeIf { it >= 0 } ?: fail(422, "invalid_count"),
        )
        s.trips[t.id] = u
        return ok(json("estimatedDepartAt" to u.estimatedDepartAt, "expectedPassengerCount" to u.expectedPassengerCount))
    }

    /** Multipart: image, capturedAt, clientCaptureId, latitude?, longitude?; a repeated clientCaptureId is stored once. */
    private fun capture(c: Call): Reply {
        val t = activeOwnTrip(c)
        val parts = Multipart.parse(c.header("Content-Type"), c.body)
        val image = parts["image"]?.takeIf { it.data.isNotEmpty() } ?: fail(422, "image_required")
        val id = parts["clientCaptureId"]?.text ?: fail(422, "client_capture_id_required")
        val capturedAt = parts["capturedAt"]?.text?.takeIf { parseTime(it) != null } ?: fail(422, "invalid_captured_at")
        if (s.captures.none { it.tripId == t.id && it.clientCaptureId == id }) {
            s.captures += Capture(t.id, id, capturedAt, parts["latitude"]?.text?.toDoubleOrNull(), parts["longitude"]?.text?.toDoubleOrNull(), image.contentType, image.data)
        }
        return Reply(201, json("clientCaptureId" to id))
    }

    /** Active trips of a company, placed at their last position (none: no lat/lng). */
    private fun fleet(c: Call): Reply {
        val companyId = c.q("companyId") ?: c.user.companyId
        return ok(json("items" to s.trips.values.filter { it.active && s.route(it).companyId == companyId }.map { t ->
            val last = s.tripPositions(t.id).lastOrNull()
            json(
                "id" to t.id, "tripId" to t.id, "lat" to last?.latitude, "lng" to last?.longitude, "label" to t.readableId,
                "origin" to s.route(t).origin, "destination" to s.route(t).destination, "company" to s.companyName,
                "status" to t.phase, "statusLabel" to phaseLabels[t.phase], "statusShortLabel" to if (t.phase == BOARDING) "Boarding" else "En route",
                "connected" to (last != null && Duration.between(last.receivedAt, now()).seconds < 120),
                "driverName" to s.users[t.driverUserId]?.fullName, "lastGpsAt" to last?.recordedAt,
                "seatsAvailable" to s.schemas.getValue(t.seatSchemaId).seatCount - s.takenSeats(t.id).size,
            )
        }))
    }

    // ---- passengers and boarding orders ----

    private fun passengerJson(p: Passenger) = s.route(s.trips.getValue(p.tripId)).let { r ->
        json(
            "id" to p.id, "tripId" to p.tripId, "status" to p.status, "displayName" to p.displayName, "seatSlotNumber" to p.seatSlotNumber,
            "fareCents" to p.fareCents, "boardingStop" to stopJson(r.stop(p.boardingStopId)), "alightingStop" to stopJson(r.stop(p.alightingStopId)),
            "boardedAt" to p.boardedAt, "alightedAt" to p.alightedAt, "orderId" to p.orderId,
        )
    }

    private fun addPassenger(c: Call): Reply {
        val j = c.json
        val t = activeOwnTrip(c, j.str("tripId") ?: fail(422, "trip_required"))
        val r = s.route(t)
        if ((j.str("travelRouteId") ?: r.id) != r.id) fail(422, "travel_route_mismatch")
        val from = r.stop(j.str("boardingStopId")) ?: fail(422, "invalid_boarding_stop")
        val to = r.stop(j.str("alightingStopId"))?.takeIf { it.sortOrder > from.sortOrder } ?: fail(422, "invalid_alighting_stop")
        val seat = j.int("seatSlotNumber")?.takeIf { it in 1..s.schemas.getValue(t.seatSchemaId).seatCount } ?: fail(422, "invalid_seat")
        if (seat in s.takenSeats(t.id)) fail(409, "seat_taken", "Seat $seat is already taken.")
        val p = Passenger(s.nextId("p"), t.id, j.str("displayName") ?: "Walk-on passenger", seat, from.id, to.id, to.priceCents - from.priceCents, "onboard", now())
        s.passengers[p.id] = p
        log(c, "passenger.added", "Seat $seat · ${from.label} → ${to.label}", "trip_passenger", p.id, t.id)
        b.publishSeats(t)
        return Reply(201, passengerJson(p))
    }

    private fun offboard(c: Call): Reply {
        val p = s.passengers[c.params[0]]?.takeIf { it.tripId == (c.json.str("tripId") ?: it.tripId) } ?: fail(404, "passenger_not_found")
        val t = activeOwnTrip(c, p.tripId)
        if (p.status == ALIGHTED) fail(409, "passenger_already_alighted")
        val r = s.route(t)
        val to = c.json.str("alightingStopId")?.let { r.stop(it) ?: fail(422, "invalid_alighting_stop") } ?: r.stop(p.alightingStopId)!!
        val u = p.copy(status = ALIGHTED, alightedAt = now(), alightingStopId = to.id, fareCents = maxOf(0, to.priceCents - r.stop(p.boardingStopId)!!.priceCents))
        s.passengers[p.id] = u
        log(c, "passenger.alighted", "Seat ${u.seatSlotNumber} · ${to.label}", "trip_passenger", p.id, t.id)
        b.publishSeats(t)
        return ok(passengerJson(u))
    }

    private fun order(c: Call) = s.orders[c.params[0]] ?: fail(404, "boarding_order_not_found")

    private fun orderJson(o: BoardingOrder, u: User): JSONObject {
        val active = s.activeTrip(u.id)
        return json(
            "orderId" to o.id, "tripId" to (o.confirmedTripId ?: o.tripId ?: active?.id), "activeTripId" to active?.id,
            "canConfirmOnActiveTrip" to (o.confirmedAt == null && active != null && (o.tripId ?: active.id) == active.id),
            "status" to if (o.confirmedAt == null) "pending" else "confirmed", "confirmedAt" to o.confirmedAt,
            "passenger" to json("displayName" to o.displayName, "seatCount" to o.seatCount,
                "boardingStop" to json("name" to o.boardingStop), "alightingStop" to json("name" to o.alightingStop)),
        )
    }

    /** Seats the order's passengers on the driver's active trip, at the route stops named like the order's. */
    private fun confirmOrder(c: Call): Reply {
        val o = order(c)
        if (o.confirmedAt != null) fail(409, "boarding_order_already_confirmed")
        val t = s.activeTrip(c.user.id) ?: fail(409, "no_active_trip")
        if ((o.tripId ?: t.id) != t.id) fail(409, "boarding_order_other_trip")
        val r = s.route(t)
        val from = r.stops.firstOrNull { it.label == o.boardingStop } ?: r.stops.first()
        val to = r.stops.firstOrNull { it.label == o.alightingStop } ?: r.stops.last()
        val taken = s.takenSeats(t.id)
        val free = (1..s.schemas.getValue(t.seatSchemaId).seatCount).filter { it !in taken }
        if (free.size < o.seatCount) fail(409, "no_seat_available")
        free.take(o.seatCount).forEachIndexed { i, seat ->
            val p = Passenger(s.nextId("p"), t.id, if (i == 0) o.displayName else "${o.displayName} (+$i)", seat, from.id, to.id,
                maxOf(0, to.priceCents - from.priceCents), "confirmed", now(), orderId = o.id)
            s.passengers[p.id] = p
        }
        s.orders[o.id] = o.copy(confirmedTripId = t.id, confirmedAt = now())
        log(c, "boarding.confirmed", "${o.displayName} · ${o.seatCount} seat(s)", "boarding_order", o.id, t.id)
        b.publishSeats(t)
        return ok(orderJson(s.orders.getValue(o.id), c.user))
    }

    // ---- stats and geo ----

    /** Over the driver's trips started in the period (UTC): passengers, GPS distance, time from start to end (or now). */
    private fun stats(c: Call): Reply {
        val period = c.q("period") ?: "today"
        val now = now()
        val today = LocalDate.ofInstant(now, ZoneOffset.UTC)
        val from = when (period) {
            "today" -> today
            "week" -> today.minusDays(today.dayOfWeek.value - 1L)
            "month" -> today.withDayOfMonth(1)
            "quarter" -> today.withDayOfMonth(1).withMonth((today.monthValue - 1) / 3 * 3 + 1)
            else -> fail(400, "invalid_period")
        }.atStartOfDay(ZoneOffset.UTC).toInstant()
        val trips = s.trips.values.filter { it.driverUserId == c.user.id && it.startedAt >= from && it.startedAt <= now }
        val km = trips.sumOf { t -> s.tripPositions(t.id).zipWithNext { a, z -> distanceKm(a.latitude, a.longitude, z.latitude, z.longitude) }.sum() }
        return ok(json(
            "period" to period, "from" to from, "to" to now, "tripCount" to trips.size, "passengerCount" to trips.sumOf { s.tripPassengers(it.id).size },
            "distanceKm" to (km * 10).roundToInt() / 10.0, "workMinutes" to trips.sumOf { Duration.between(it.startedAt, it.endedAt ?: now).toMinutes() }.toInt(),
        ))
    }

    /** The nearest seeded place within 25 km; none: an empty location. */
    private fun resolveLocation(c: Call): Reply {
        val lat = c.q("lat")?.toDoubleOrNull() ?: fail(400, "invalid_coordinates")
        val lng = c.q("lng")?.toDoubleOrNull() ?: fail(400, "invalid_coordinates")
        val km = { p: JSONObject -> distanceKm(lat, lng, p.getDouble("latitude"), p.getDouble("longitude")) }
        val p = s.places.minByOrNull(km)?.takeIf { km(it) <= 25.0 }
        return ok(json("location" to json(*listOf("barangay", "city", "municipal").map { k -> k to p?.let { json("name" to it.optString(k)) } }.toTypedArray())))
    }

    // ---- team and chat ----

    private fun company(c: Call): Reply {
        val team = s.users.values.filter { it.companyId == c.user.companyId && it.id != c.user.id }.map { u ->
            val trip = s.activeTrip(u.id)
            json(
                "id" to u.id, "displayName" to u.fullName, "roleLabel" to u.roleLabel,
                "presence" to u.presence, "presenceLabel" to presences[u.presence], "lastLoginLabel" to (iso(u.lastLoginAt) ?: "Never"),
                "taskLine" to (trip?.let { "${it.readableId} · ${s.route(it).label} · ${phaseLabels[it.phase]}" } ?: u.presenceDescription),
            )
        }
        return ok(json("company" to json("id" to s.companyId, "name" to s.companyName), "team" to json("items" to team, "total" to team.size)))
    }

    private fun conversation(c: Call) = s.conversations[c.params[0]]?.takeIf { c.user.id in it.participantIds } ?: fail(404, "conversation_not_found")

    private fun lastMessage(cv: Conversation) = s.messages.filter { it.conversationId == cv.id }.maxByOrNull { it.sentAt }

    private fun conversationJson(cv: Conversation, u: User): JSONObject {
        val read = cv.readAt[u.id] ?: Instant.EPOCH
        return json(
            "id" to cv.id, "type" to cv.type, "companyId" to cv.companyId,
            "unreadCount" to s.messages.count { it.conversationId == cv.id && it.senderId != u.id && it.sentAt > read },
            "participants" to cv.participantIds.mapNotNull { s.users[it] }.map { json("id" to it.id, "displayName" to it.fullName, "role" to it.role) },
        )
    }

    private fun messageJson(m: Message) = json(
        "id" to m.id, "conversationId" to m.conversationId, "senderId" to m.senderId, "senderName" to s.users[m.senderId]?.fullName,
        "body" to m.body, "sentAt" to m.sentAt, "clientMessageId" to m.clientMessageId,
    )

    /** staff_direct with a colleague: the existing conversation (200) or a new one (201). */
    private fun openConversation(c: Call): Reply {
        if ((c.json.str("type") ?: "staff_direct") != "staff_direct") fail(422, "conversation_type_unsupported")
        if ((c.json.str("companyId") ?: c.user.companyId) != c.user.companyId) fail(403, "company_forbidden")
        val peer = c.json.str("peerUserId")?.let { s.users[it] }?.takeIf { it.companyId == c.user.companyId && it.id != c.user.id } ?: fail(422, "invalid_peer")
        s.conversations.values.firstOrNull { it.type == "staff_direct" && it.participantIds.toSet() == setOf(c.user.id, peer.id) }
            ?.let { return ok(conversationJson(it, c.user)) }
        val cv = Conversation(s.nextId("cv"), "staff_direct", c.user.companyId, listOf(c.user.id, peer.id))
        s.conversations[cv.id] = cv
        return Reply(201, conversationJson(cv, c.user))
    }

    /** Oldest first: the last [limit] messages before `before` (a message id or an ISO time). */
    private fun messagePage(c: Call): Reply {
        val cv = conversation(c)
        var list = s.messages.filter { it.conversationId == cv.id }.sortedBy { it.sentAt }
        c.q("before")?.let { before ->
            val idx = list.indexOfFirst { it.id == before }
            list = if (idx >= 0) list.take(idx) else parseTime(before)?.let { t -> list.filter { it.sentAt < t } } ?: list
        }
        return ok(json("items" to list.takeLast((c.q("limit")?.toIntOrNull() ?: 50).coerceIn(1, 50)).map { messageJson(it) }))
    }

    /** Stores a message (once per clientMessageId) and publishes it to every participant's topic. */
    fun sendMessage(sender: User, cv: Conversation, body: String?, clientMessageId: String?): Pair<Message, Boolean> {
        if (body == null || body.length > 2000) fail(422, "invalid_message_body")
        s.messages.firstOrNull { clientMessageId != null && it.conversationId == cv.id && it.senderId == sender.id && it.clientMessageId == clientMessageId }
            ?.let { return it to false }
        val m = Message("m-${messageIds.incrementAndGet()}", cv.id, sender.id, body, now(), clientMessageId)
        s.messages += m
        s.conversations[cv.id] = cv.copy(readAt = cv.readAt + (sender.id to m.sentAt))
        b.publish(cv.participantIds.map { b.userTopicOf(it) }, json(
            "event" to "message", "type" to "chat_message", "conversationId" to cv.id, "messageId" to m.id, "senderId" to m.senderId,
            "senderName" to sender.fullName, "body" to m.body, "sentAt" to m.sentAt, "publishedAt" to m.sentAt,
        ))
        return m to true
    }
}
