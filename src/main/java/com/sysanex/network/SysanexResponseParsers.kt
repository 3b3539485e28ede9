/*
 * Turns Sysanex REST response bodies into typed model objects using org.json's lenient opt
 * accessors, so missing keys become empty strings, defaults or null instead of errors. Each parser
 * stands alone and takes a body string or a JSON node. parseTravelRoutes goes through
 * parseJSONArray to accept bare or enveloped arrays, then calls parseTravelRoute on each element.
 * A body that is not valid JSON at the top level still throws from the JSONObject or JSONArray
 * constructor.
 */
package com.sysanex.network

import com.sysanex.network.model.ActiveTripSummary
import com.sysanex.network.model.BoardingOrderLookup
import com.sysanex.network.model.DriverMeProfile
import com.sysanex.network.model.DriverTripPage
import com.sysanex.network.model.DriverTripSummary
import com.sysanex.network.model.FleetMapUnit
import com.sysanex.network.model.MeProfile
import com.sysanex.network.model.ProfileUpdateResult
import com.sysanex.network.model.TravelRouteRow
import org.json.JSONArray
import org.json.JSONObject

/** Parses JSON shapes returned by Sysanex REST APIs. */
object SysanexResponseParsers {

    /**
     * An empty userId or companyId becomes null, while the other missing strings stay empty.
     */
    fun parseMe(body: String): MeProfile {
        val o = JSONObject(body)
        return MeProfile(
            username = o.optString("username", ""),
            role = o.optString("role", ""),
            email = o.optString("email", ""),
            fullName = o.optString("fullName", ""),
            userId = o.optString("userId", "").takeIf { it.isNotEmpty() },
            companyId = o.optString("companyId", "").takeIf { it.isNotEmpty() },
            preferredLocale = o.optString("preferredLocale", ""),
        )
    }

    /**
     * companyId, driverId and customerId map empty to null. The check is isNotEmpty, so a
     * whitespace-only id is kept as given.
     */
    fun parseDriverMe(body: String): DriverMeProfile {
        val o = JSONObject(body)
        return DriverMeProfile(
            username = o.optString("username", ""),
            role = o.optString("role", ""),
            companyId = o.optString("companyId", "").takeIf { it.isNotEmpty() },
            driverId = o.optString("driverId", "").takeIf { it.isNotEmpty() },
            customerId = o.optString("customerId", "").takeIf { it.isNotEmpty() },
            email = o.optString("email", ""),
            fullName = o.optString("fullName", ""),
        )
    }

    fun parseActiveTripSummary(body: String): ActiveTripSummary {
        val o = JSONObject(body)
        return ActiveTripSummary(
            id = o.optString("id", ""),
            readableId = o.optString("readableId", ""),
            routeLabel = o.optString("routeLabel", ""),
            phase = o.optString("phase", ""),
        )
    }

    fun parseDriverTripPage(body: String): DriverTripPage {
        val o = JSONObject(body)
        // A missing items array yields a page with no items rather than an error.
        val arr = o.optJSONArray("items") ?: JSONArray()
        val items = buildList {
            for (i in 0 until arr.length()) {
                // Entries that are not objects are skipped, so the parsed list can be shorter than
                // the array.
                val it = arr.optJSONObject(i) ?: continue
                val tr = it.optJSONObject("travelRoute")
                // Origin prefers the item's originLabel and falls back to the nested travelRoute
                // origin. The destination comes only from travelRoute.
                val origin = it.optString("originLabel", "").ifBlank {
                    tr?.optString("origin") ?: ""
                }
                val dest = tr?.optString("destination") ?: ""
                // The label joins both ends with an em dash. For example, origin "Lima" with no
                // travelRoute gives "Lima — ".
                add(
                    DriverTripSummary(
                        it.optString("id", ""),
                        it.optString("readableId", ""),
                        "$origin — $dest",
                        origin,
                        dest,
                        it.optString("startedAt", ""),
                        it.optString("endedAt", ""),
                        it.optString("status", ""),
                        it.optString("phase", ""),
                        origin,
                    ),
                )
            }
        }
        // Paging defaults to a single page. total defaults to the number of parsed items, so three
        // usable objects and no total key give 3.
        return DriverTripPage(
            items = items,
            page = o.optInt("page", 1),
            pages = o.optInt("pages", 1),
            total = o.optInt("total", items.size),
        )
    }

    /**
     * Builds one route row and falls back to the first and last usable stop labels when origin or
     * destination is blank.
     */
    fun parseTravelRoute(obj: JSONObject): TravelRouteRow {
        val stopsArr = obj.optJSONArray("stops") ?: JSONArray()
        val stopLabels = buildList {
            for (i in 0 until stopsArr.length()) {
                // Labels are trimmed, and blank labels or non-object stops are dropped, so
                // stopLabels holds only usable names in array order.
                val label = stopsArr.optJSONObject(i)?.optString("label").orEmpty().trim()
                if (label.isNotEmpty()) {
                    add(label)
                }
            }
        }
        // With one stop, both fallbacks are the same label; with no stops, both are empty.
        val stopOrigin = stopLabels.firstOrNull().orEmpty()
        val stopDest = stopLabels.lastOrNull().orEmpty()
        val origin = obj.optString("origin", "").ifBlank { stopOrigin }
        val destination = obj.optString("destination", "").ifBlank { stopDest }
        // A nested company object wins even without a name, which gives an empty companyName. The
        // flat companyName key is read only when company is not an object.
        return TravelRouteRow(
            id = obj.optString("id", ""),
            origin = origin,
            destination = destination,
            companyName = obj.optJSONObject("company")?.optString("name")
                ?: obj.optString("companyName", ""),
            stopLabels = stopLabels,
        )
    }

    /** Supports both a bare JSON array and `{ "items": [] }` / `{ "data": [] }` envelopes. */
    fun parseJSONArray(body: String): JSONArray {
        // Trimming first keeps leading whitespace from hiding a bare array.
        val trimmed = body.trim()
        return when {
            trimmed.startsWith("[") -> JSONArray(trimmed)
            else -> {
                // Anything not starting with "[" is parsed as an object, so a non-JSON body
                // throws. items wins over data, and if neither is present the result is an empty
                // array.
                val o = JSONObject(trimmed)
                o.optJSONArray("items") ?: o.optJSONArray("data") ?: JSONArray()
            }
        }
    }

    /**
     * Alias over parseJSONArray, used by parseTravelRoutes.
     */
    fun parseTravelRoutesJSONArray(body: String): JSONArray =
        parseJSONArray(body)

    /** Normalizes travel-route list responses into typed rows. */
    fun parseTravelRoutes(body: String): List<TravelRouteRow> {
        val arr = parseTravelRoutesJSONArray(body)
        return buildList {
            for (i in 0 until arr.length()) {
                // Elements that are not objects are skipped instead of failing the whole list.
                val obj = arr.optJSONObject(i) ?: continue
                add(parseTravelRoute(obj))
            }
        }
    }

    /** Fields missing from the reply become empty strings. */
    fun parseProfileUpdate(body: String): ProfileUpdateResult {
        val o = JSONObject(body)
        return ProfileUpdateResult(
            fullName = o.optString("fullName", ""),
            preferredLocale = o.optString("preferredLocale", ""),
        )
    }

    fun parseBoardingOrder(body: String): BoardingOrderLookup {
        val o = JSONObject(body)
        val passenger = o.optJSONObject("passenger")
        val boardingStop = passenger?.optJSONObject("boardingStop")
        val alightingStop = passenger?.optJSONObject("alightingStop")
        // The label is the boarding and alighting stop names around an arrow. trim only strips the
        // outer spaces, so with both names missing it is just "→", and with only boarding "A" it
        // is "A →".
        val routeLabel = buildString {
            append(boardingStop?.optString("name") ?: "")
            append(" → ")
            append(alightingStop?.optString("name") ?: "")
        }.trim()
        return BoardingOrderLookup(
            orderId = o.optString("orderId", ""),
            tripId = o.optString("tripId", "").takeIf { it.isNotBlank() },
            canConfirmOnActiveTrip = o.optBoolean("canConfirmOnActiveTrip", false),
            activeTripId = o.optString("activeTripId", "").takeIf { it.isNotBlank() },
            passengerName = passenger?.optString("displayName") ?: "",
            seatCount = passenger?.optInt("seatCount", 1) ?: 1,
            routeLabel = routeLabel,
        )
    }

    /**
     * A null array yields an empty list. Otherwise each object element becomes a unit, in array
     * order.
     */
    fun parseFleetMapUnits(array: JSONArray?): List<FleetMapUnit> =
        buildList {
            if (array == null) return@buildList
            for (i in 0 until array.length()) {
                val o = array.optJSONObject(i) ?: continue
                // NaN marks a missing or non-numeric coordinate. Units lacking lat or lng are
                // dropped rather than placed at a default position.
                val lat = o.optDouble("lat", Double.NaN)
                val lng = o.optDouble("lng", Double.NaN)
                if (lat.isNaN() || lng.isNaN()) continue
                // companyName reads the flat company key first, then companyName. connected
                // defaults to false, seatsAvailable to 0, and a blank tripId or driverName becomes
                // null.
                add(
                    FleetMapUnit(
                        id = o.optString("id", ""),
                        tripId = o.optString("tripId", "").takeIf { it.isNotBlank() },
                        lat = lat,
                        lng = lng,
                        label = o.optString("label", ""),
                        origin = o.optString("origin", ""),
                        destination = o.optString("destination", ""),
                        companyName = o.optString("company", o.optString("companyName", "")),
                        status = o.optString("status", ""),
                        statusLabel = o.optString("statusLabel", ""),
                        statusShortLabel = o.optString("statusShortLabel", ""),
                        connected = o.optBoolean("connected", false),
                        driverName = o.optString("driverName", "").takeIf { it.isNotBlank() },
                        lastGpsAt = o.optString("lastGpsAt", ""),
                        seatsAvailable = o.optInt("seatsAvailable", 0),
                    ),
                )
            }
        }
}
