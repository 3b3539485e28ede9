/*
 * Listens to the pick-up stop spinner. It writes the chosen stop id into the shared boarding
 * holder and resets the alighting id to the last stop the new list offers. It then has the
 * activity rebuild the drop-off spinner and the fare preview. The two Ref holders are the same
 * objects the alighting listener reads and writes.
 */
package com.sysanex.driverapp

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import com.sysanex.driverapp.trip.RouteStop

import kotlin.jvm.internal.Ref

internal class AddPassengerBoardingListener(
    private val boardingId: Ref.ObjectRef<String>,
    private val boardOpts: List<RouteStop>,
    private val alightingId: Ref.ObjectRef<String>,
    private val stops: List<RouteStop>,
    private val spinAlight: Spinner,
    private val activity: DriverTripActivity,
    private val farePreview: TextView,
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        // Unlike the alighting listener, this has no bounds check, so position must index
        // boardOpts.
        boardingId.element = boardOpts[position].id
        val al = activity.alightList(stops, boardingId)
        if (al.isNotEmpty()) {
            // Defaulting to the last reachable stop keeps the drop-off inside the new list. If
            // that list is empty, the earlier id stays.
            alightingId.element = al.last().id
        }
        activity.refreshAlightSpinner(alightingId, spinAlight, stops, boardingId, farePreview)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
