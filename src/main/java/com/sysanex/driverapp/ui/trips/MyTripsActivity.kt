/*
 * Shows the driver's trips in a swipe-to-refresh list inside the shared driver chrome, fetching
 * them through TripRepository. loadTrips runs from onCreate, on every resume and on each swipe; it
 * shows the chrome loading overlay unless the swipe spinner is already up, then feeds the result
 * page into TripAdapter and clears both indicators. Tapping a row calls openTrip, which opens
 * TripDetailActivity only for completed trips. Each row shows the route, a status badge and a date
 * chosen from the start time, the end time or the readable id.
 */
package com.sysanex.driverapp.ui.trips

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.TripRepository
import com.sysanex.driverapp.databinding.ContentMyTripsBinding
import com.sysanex.driverapp.databinding.ItemDriverTripBinding
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.DriverStatusBadge
import com.sysanex.driverapp.ui.common.DriverTripLabels
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.model.DriverTripSummary
import kotlinx.coroutines.launch

class MyTripsActivity : DriverChromeActivity() {

    private lateinit var binding: ContentMyTripsBinding
    private val repository = TripRepository(this)
    /**
     * Rows report taps through openTrip, so the adapter holds no navigation logic of its own.
     */
    private val adapter = TripAdapter(onClick = ::openTrip)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.nav_my_trips)
        binding = setChromeContent(ContentMyTripsBinding::inflate)

        binding.recyclerTrips.layoutManager = LinearLayoutManager(this)
        binding.recyclerTrips.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { loadTrips() }

        loadTrips()
    }

    override fun onResume() {
        super.onResume()
        // Reloads whenever the activity comes back to the foreground, for example after returning
        // from TripDetailActivity. The check keeps loadTrips from reading binding before onCreate
        // has set it.
        if (::binding.isInitialized) loadTrips()
    }

    private fun loadTrips() {
        // During a pull-to-refresh the swipe spinner is already visible, so the chrome overlay is
        // shown only for loads the user did not pull.
        if (!binding.swipeRefresh.isRefreshing) {
            showChromeLoading(getString(R.string.loading_trips))
        }
        // lifecycleScope cancels the fetch when the activity is destroyed, so the callbacks below
        // do not touch a dead view.
        lifecycleScope.launch {
            repository.getTrips().fold(
                onSuccess = { page ->
                    adapter.submit(page.items)
                    binding.textEmpty.visibility = when (page.items.isEmpty()) {
                        true -> View.VISIBLE
                        false -> View.GONE
                    }
                },
                onFailure = {
                    AppToast.show(
                        this@MyTripsActivity,
                        ToastStyle.Error,
                        getString(R.string.trips_load_failed),
                    )
                },
            )
            // Runs after either branch, so both the swipe spinner and the overlay are cleared
            // whatever the outcome.
            binding.swipeRefresh.isRefreshing = false
            hideChromeLoading()
        }
    }

    private fun openTrip(trip: DriverTripSummary) {
        // Taps on trips that are not completed do nothing. The detail screen receives only the id,
        // under the "trip_id" key.
        if (DriverTripLabels.isCompleted(trip.status, trip.endedAt)) {
            startActivity(
                Intent(this, TripDetailActivity::class.java)
                    .putExtra("trip_id", trip.id),
            )
        }
    }

    private class TripAdapter(
        private val onClick: (DriverTripSummary) -> Unit,
    ) : RecyclerView.Adapter<TripAdapter.Holder>() {
        private val items = mutableListOf<DriverTripSummary>()

        /**
         * Replaces the whole list and redraws every row. An empty list leaves zero rows.
         */
        fun submit(data: List<DriverTripSummary>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemDriverTripBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return Holder(binding, onClick)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class Holder(
            private val binding: ItemDriverTripBinding,
            private val onClick: (DriverTripSummary) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: DriverTripSummary) {
                val ctx = binding.root.context
                binding.textRoute.text = item.routeLabel
                DriverStatusBadge.apply(
                    binding.textStatus,
                    ctx,
                    item.status,
                    item.phase,
                    item.endedAt,
                )
                // Prefer the start time, then the end time; with neither, show the readable id.
                val date = item.startedAt.ifBlank { item.endedAt.ifBlank { item.readableId } }
                // Checks the raw fields rather than date, so the readable id fallback is shown as
                // is and never passed to the date formatter. With startedAt blank and endedAt set,
                // the end time is formatted instead.
                binding.textStarted.text = if (item.startedAt.isBlank() && item.endedAt.isBlank()) {
                    item.readableId
                } else {
                    DriverTripLabels.formatTripListDate(ctx, date)
                }
                // Reassigned on every bind so that a recycled holder reports the trip it currently
                // shows.
                binding.root.setOnClickListener { onClick(item) }
            }
        }
    }
}
