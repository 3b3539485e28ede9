/*
 * Shows the driver's trips in a swipe-to-refresh list hosted as a fragment, calling SysanexApi
 * directly with the base URL and bearer token read from AppSettings on each load. loadTrips runs
 * when the view is created, on every resume and on each swipe. It fills TripAdapter and toggles
 * the empty text. Rows show the route, the raw status text and either the formatted start time or
 * the readable id. Rows have no tap handling.
 */
package com.sysanex.driverapp.ui.trips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.FragmentMyTripsBinding
import com.sysanex.driverapp.databinding.ItemDriverTripBinding
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.DriverTripLabels
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.DriverTripSummary
import kotlinx.coroutines.launch

class MyTripsFragment : Fragment() {

    private var _binding: FragmentMyTripsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    private val api = SysanexApi.shared
    private val adapter = TripAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentMyTripsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerTrips.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerTrips.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { loadTrips() }
        loadTrips()
    }

    override fun onResume() {
        super.onResume()
        // Skips the reload while no view exists, since loadTrips reads binding.
        if (_binding != null) {
            loadTrips()
        }
    }

    private fun loadTrips() {
        // Read on each load, so a changed base URL or token applies on the next refresh.
        val session = AppSettings.read(requireContext())
        // The swipe spinner doubles as the loading indicator, including for the first load and
        // loads triggered by resume.
        binding.swipeRefresh.isRefreshing = true
        // Tied to the view's lifecycle, not the fragment's, so the coroutine is cancelled before
        // _binding is cleared and binding is never read after onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            api.getDriverTrips(session.apiBaseUrl, session.bearerToken).fold(
                onSuccess = { page ->
                    adapter.submit(page.items)
                    binding.textEmpty.visibility = when (page.items.isEmpty()) {
                        true -> View.VISIBLE
                        false -> View.GONE
                    }
                },
                onFailure = {
                    activity?.let { host ->
                        AppToast.show(host, ToastStyle.Error, getString(R.string.trips_load_failed))
                    }
                },
            )
            binding.swipeRefresh.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        // Drops the view reference so the fragment does not hold a destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    private class TripAdapter : RecyclerView.Adapter<TripAdapter.Holder>() {
        private val items = mutableListOf<DriverTripSummary>()

        fun submit(data: List<DriverTripSummary>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemDriverTripBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return Holder(binding)
        }

        override fun getItemCount(): Int = items.size

        class Holder(private val binding: ItemDriverTripBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(item: DriverTripSummary) {
                val ctx = binding.root.context
                binding.textRoute.text = item.routeLabel
                // Shown as plain text, without the status badge styling used by MyTripsActivity.
                binding.textStatus.text = item.status
                // Only the start time is considered. For example, a startedAt of "   " trims to
                // blank and the row shows readableId even when endedAt is set.
                val date = item.startedAt.trim()
                binding.textStarted.text =
                    if (date.isNotBlank()) {
                        DriverTripLabels.formatTripListDate(ctx, date)
                    } else {
                        item.readableId
                    }
            }
        }
    }
}
