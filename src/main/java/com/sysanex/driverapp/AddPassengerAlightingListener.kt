/*
 * Listens to the drop-off stop spinner when a passenger is added. On each pick it looks up the
 * position in the activity's alighting list, which is rebuilt from the stops and the shared
 * boarding id. It stores that stop's id in the shared holder and then has the activity recompute
 * the fare preview.
 */
package com.sysanex.driverapp

import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import com.sysanex.driverapp.trip.RouteStop

import kotlin.jvm.internal.Ref

internal class AddPassengerAlightingListener(
    private val alightingId: Ref.ObjectRef<String>,
    private val stops: List<RouteStop>,
    private val boardingId: Ref.ObjectRef<String>,
    private val activity: DriverTripActivity,
    private val farePreview: TextView,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        val al = activity.alightList(stops, boardingId)
        // A position outside the current list keeps the earlier alighting id, but the preview
        // below is still refreshed.
        if (position >= 0 && position < al.size) {
            alightingId.element = al[position].id
        }
        activity.refreshFarePreview(farePreview, stops, boardingId, alightingId)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
