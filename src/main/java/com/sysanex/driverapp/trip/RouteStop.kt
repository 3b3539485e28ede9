/*
 * Holds a route stop's id, name, sort position and a price in cents that defaults to zero.
 */
package com.sysanex.driverapp.trip

data class RouteStop(
    val id: String,
    val name: String,
    val sortIndex: Int,
    val priceCents: Int = 0,
)
