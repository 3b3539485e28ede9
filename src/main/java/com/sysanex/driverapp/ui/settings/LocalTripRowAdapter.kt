/*
 * Lists locally stored trip summaries in a RecyclerView, with a checkbox per row for selecting
 * several trips. The caller owns selectedIds, keyed by displayId; the adapter adds and removes ids
 * in place and calls onSelectionChanged after each change. submit replaces the whole list and
 * redraws every row. Active trips cannot be selected, because their checkbox is disabled, any
 * check is undone and row taps are ignored.
 */
package com.sysanex.driverapp.ui.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.LocalTripSummary
import com.sysanex.driverapp.databinding.ItemLocalTripRowBinding
import com.sysanex.driverapp.ui.common.LocalSyncBadge
import java.util.Locale

class LocalTripRowAdapter(
    private val selectedIds: MutableSet<String>,
    private val onSelectionChanged: () -> Unit,
) : RecyclerView.Adapter<LocalTripRowAdapter.VH>() {

    private val items = mutableListOf<LocalTripSummary>()

    fun submit(list: List<LocalTripSummary>) {
        items.clear()
        items.addAll(list)
        // Replacing everything triggers a full redraw with no per-item diffing.
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    fun currentItems(): List<LocalTripSummary> = items.toList()

    class VH(val binding: ItemLocalTripRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemLocalTripRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        val id = item.displayId
        val ctx = holder.binding.root.context
        // A blank route label falls back to the idle-bucket text, or otherwise to the first 12
        // characters of the id.
        holder.binding.textTitle.text = item.routeLabel.ifBlank {
            if (item.isIdleBucket) ctx.getString(R.string.local_trips_idle_bucket) else id.take(TITLE_FALLBACK_CHARS)
        }
        LocalSyncBadge.apply(holder.binding.textStatusBadge, ctx, item.syncStatus, item.isActive)
        holder.binding.textSubtitle.text = buildString {
            // An id "abcdef1234567" with phase "X" gives "abcdef1234 · X"; a blank phase leaves
            // only the id part.
            append(id.take(SUBTITLE_ID_CHARS))
            if (item.phase.isNotBlank()) {
                append(" · ")
                append(item.phase)
            }
        }
        // 3,145,728 bytes divided by 1,048,576 gives 3.0, which is shown as "3.00".
        val sizeMb = item.captureBytes / BYTES_PER_MB
        holder.binding.textCounters.text = ctx.getString(
            R.string.local_trips_counters,
            item.locationCount,
            item.eventCount,
            item.captureCount,
            String.format(Locale.US, "%.2f", sizeMb),
            item.pendingCount,
        )
        holder.binding.textSpeed.text = ctx.getString(
            R.string.local_trips_speed,
            item.avgSpeedKmh?.let { String.format(Locale.US, "%.0f", it) } ?: "—",
            item.maxSpeedKmh?.let { String.format(Locale.US, "%.0f", it) } ?: "—",
        )
        // A recycled holder still has the previous item's listener; clearing it stops the
        // isChecked assignment from changing that item's selection.
        holder.binding.checkSelected.setOnCheckedChangeListener(null)
        holder.binding.checkSelected.isEnabled = !item.isActive
        holder.binding.checkSelected.isChecked = selectedIds.contains(id)
        holder.binding.checkSelected.setOnCheckedChangeListener { _, checked ->
            if (item.isActive) {
                holder.binding.checkSelected.isChecked = false
                return@setOnCheckedChangeListener
            }
            if (checked) selectedIds.add(id) else selectedIds.remove(id)
            onSelectionChanged()
        }
        // Tapping the row flips the checkbox, and that fires the listener above, so selection
        // changes only happen in one place.
        holder.binding.root.setOnClickListener {
            if (item.isActive) return@setOnClickListener
            val nowChecked = !holder.binding.checkSelected.isChecked
            holder.binding.checkSelected.isChecked = nowChecked
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        private const val BYTES_PER_MB = 1_048_576.0
        private const val SUBTITLE_ID_CHARS = 10
        private const val TITLE_FALLBACK_CHARS = 12
    }
}
