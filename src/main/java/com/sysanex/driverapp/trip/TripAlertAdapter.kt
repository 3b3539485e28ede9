/*
 * Shows a fixed list of trip alert entries in a RecyclerView, one row per entry, with each row
 * inflated from the item binding.
 */
package com.sysanex.driverapp.trip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.databinding.ItemTripAlertBinding
import com.sysanex.driverapp.realtime.TripAlertEntry

/**
 * Binds [TripAlertEntry] rows as a single-line log: time + title (+ body when present), with a sound marker
 * shown when the entry plays sound.
 */
class TripAlertAdapter(
    private val items: List<TripAlertEntry>,
) : RecyclerView.Adapter<TripAlertAdapter.VH>() {

    class VH(val binding: ItemTripAlertBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemTripAlertBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val e = items[position]
        holder.binding.textAlertTime.text = e.formattedTime()
        /**
         * A blank or whitespace-only body drops the separator: title "Trip started" with body
         * "Route 4" shows "Trip started · Route 4", while an empty body shows "Trip started".
         */
        val logLine = if (e.body.isBlank()) e.title else "${e.title} · ${e.body}"
        holder.binding.textAlertTitle.text = logLine
        /**
         * The body is folded into the title line, so its own view stays hidden on every bind.
         */
        holder.binding.textAlertBody.visibility = View.GONE
        holder.binding.textAlertSound.visibility = if (e.playsSound) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = items.size
}
