/*
 * Models one position in a seat-map grid and parses it from JSON. fromJson returns null when grid
 * coordinates are missing, and parseAll skips those entries along with array items that are not
 * objects. Driver and aisle cells never carry a slot number and default to not assignable. Every
 * other kind, including an absent kind, which reads as "seat", needs a non-negative slotNumber and
 * defaults to assignable.
 */
package com.sysanex.driverapp.trip

import org.json.JSONArray
import org.json.JSONObject

data class SeatMapCell(
    val kind: String,
    val slotNumber: Int?,
    val gridRow: Int,
    val gridColumn: Int,
    val occupied: Boolean,
    val passengerAssignable: Boolean,
) {
    val isDriver: Boolean get() = kind == "driver"

    /** Gap: render as empty layout cell, not a tappable seat. */
    val isAisle: Boolean get() = kind == "aisle"

    companion object {
        fun fromJson(o: JSONObject): SeatMapCell? {
            val kind = o.optString("kind", "seat")
            // Both coordinates must be present; the Int.MIN_VALUE fallbacks below apply only when
            // a present value cannot be read as a number.
            if (!o.has("gridRow") || !o.has("gridColumn")) return null
            val r = o.optInt("gridRow", Int.MIN_VALUE)
            val c = o.optInt("gridColumn", Int.MIN_VALUE)
            if (kind == "driver" || kind == "aisle") {
                return SeatMapCell(
                    kind = kind,
                    slotNumber = null,
                    gridRow = r,
                    gridColumn = c,
                    occupied = o.optBoolean("occupied", false),
                    passengerAssignable = o.optBoolean("passengerAssignable", false),
                )
            }
            if (!o.has("slotNumber")) return null
            // A negative slot number, or one that optInt cannot read, rejects the whole cell.
            val s = o.optInt("slotNumber", -1).takeIf { it >= 0 } ?: return null
            return SeatMapCell(
                kind = kind,
                slotNumber = s,
                gridRow = r,
                gridColumn = c,
                occupied = o.optBoolean("occupied", false),
                passengerAssignable = o.optBoolean("passengerAssignable", true),
            )
        }

        fun parseAll(arr: JSONArray): List<SeatMapCell> {
            val out = mutableListOf<SeatMapCell>()
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                fromJson(o)?.let { out.add(it) }
            }
            return out
        }
    }
}
