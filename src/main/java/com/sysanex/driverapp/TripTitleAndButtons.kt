/*
 * Sets the action bar title to the route label, or to the app name when the label is blank. Adding
 * passengers is enabled only when a route id is set.
 */
package com.sysanex.driverapp

internal fun DriverTripActivity.applyTripTitleAndButtons() {
    supportActionBar?.title = routeLabel.ifBlank { getString(R.string.app_name) }
    binding.buttonAddPassenger.isEnabled = travelRouteId.isNotBlank()
}
