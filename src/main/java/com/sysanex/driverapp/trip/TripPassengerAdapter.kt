/*
 * Binds TripPassengerRow items into a RecyclerView from a list that the adapter owns. submit
 * replaces the whole list and redraws it, while add appends one row and notifies only that
 * insertion. The count helpers read the same list, so they reflect the latest submit and add
 * calls. Rows with a blank id are shown but not clickable, and the alpha value dims alighted and
 * waiting rows.
 */
package com.sysanex.driverapp.trip

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ItemPassengerBinding

class TripPassengerAdapter(
    private val onPassengerClick: (TripPassengerRow) -> Unit = {},
) : RecyclerView.Adapter<TripPassengerAdapter.VH>() {

    private val items = mutableListOf<TripPassengerRow>()

    fun submit(data: List<TripPassengerRow>) {
        items.clear()
        items.addAll(data)
        // The whole list is redrawn with no diffing, and the caller's list is copied into items.
        notifyDataSetChanged()
    }

    fun add(row: TripPassengerRow) {
        items.add(row)
        // After the append, lastIndex is the new row's position.
        notifyItemInserted(items.lastIndex)
    }

    fun count(): Int = items.size

    fun onboardCount(): Int = items.count { it.isOnboard }

    fun waitingCount(): Int = items.count { it.isWaiting }

    // Returns null for an out-of-range position instead of throwing.
    fun itemAt(position: Int): TripPassengerRow? = items.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(ItemPassengerBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val p = items[position]
        holder.binding.textTitle.text = p.title
        holder.binding.textSubtitle.text = p.subtitle
        // A blank id makes the row non-clickable, the listener a no-op, and the content
        // description just the title.
        val clickable = p.id.isNotBlank()
        // These properties are set on every bind because holders are reused across rows.
        holder.binding.root.isEnabled = true
        holder.binding.root.isClickable = clickable
        // Alighted is checked first, so a row that is both alighted and waiting gets 0.55.
        holder.binding.root.alpha = when {
            p.isAlighted -> ALIGHTED_ALPHA
            p.isWaiting -> WAITING_ALPHA
            else -> 1f
        }
        holder.binding.root.contentDescription = if (clickable) {
            holder.itemView.context.getString(R.string.passenger_details_content_desc, p.title)
        } else {
            p.title
        }
        // The listener captures this position's row p, so a recycled holder always reports the row
        // it was last bound to.
        holder.binding.root.setOnClickListener {
            if (clickable) onPassengerClick(p)
        }
    }

    override fun getItemCount(): Int = items.size

    class VH(val binding: ItemPassengerBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private const val ALIGHTED_ALPHA = 0.55f

        private const val WAITING_ALPHA = 0.9f
    }
}
