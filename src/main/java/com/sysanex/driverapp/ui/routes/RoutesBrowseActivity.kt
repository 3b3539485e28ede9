/*
 * Shows travel routes fetched from the API as a table and narrows them as the user types in a
 * search field. onCreate sets up the chrome, the recycler and the text listener, then calls load,
 * which fetches routes using the base URL and bearer token from the stored settings. On success or
 * failure, load stores the result in allRoutes and reruns filter with the current search text, so
 * a query typed before the response arrives is still applied. filter is the only path that feeds
 * the adapter and toggles the empty-state view.
 */
package com.sysanex.driverapp.ui.routes

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ContentRoutesBrowseBinding
import com.sysanex.driverapp.databinding.ItemRouteTableRowBinding
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.network.SysanexApi
import com.sysanex.network.model.TravelRouteRow
import kotlinx.coroutines.launch

class RoutesBrowseActivity : DriverChromeActivity() {

    private lateinit var binding: ContentRoutesBrowseBinding
    private val api = SysanexApi.shared
    private val adapter = RouteTableAdapter()
    /**
     * Unfiltered result of the last load; filter always starts from this list, so clearing the
     * query brings every row back.
     */
    private var allRoutes: List<TravelRouteRow> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.home_routes)
        binding = setChromeContent(ContentRoutesBrowseBinding::inflate)

        binding.recyclerRoutes.layoutManager = LinearLayoutManager(this)
        binding.recyclerRoutes.adapter = adapter

        binding.editSearchRoutes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filter(s?.toString())
            }
            override fun afterTextChanged(s: Editable?) = Unit
        })

        load()
    }

    private fun load() {
        val session = AppSettings.read(this)
        showChromeLoading(getString(R.string.loading_routes))
        lifecycleScope.launch {
            api.getTravelRoutes(session.apiBaseUrl, session.bearerToken)
                .onSuccess { routes ->
                    allRoutes = routes
                    // Reapplies whatever is already in the search box rather than showing the
                    // whole list.
                    filter(binding.editSearchRoutes.text?.toString())
                }
                .onFailure {
                    // On failure the table is emptied, so the empty-state text shows; no error
                    // message is set here.
                    allRoutes = emptyList()
                    filter(binding.editSearchRoutes.text?.toString())
                }
            // Sits after both branches, so the loading indicator is hidden whether the request
            // succeeded or failed.
            hideChromeLoading()
        }
    }

    private fun filter(query: String?) {
        val list =
            if (query.isNullOrBlank()) allRoutes
            else allRoutes.filter { it.matchesQuery(query) }
        adapter.submit(list)
        // The empty-state text covers both an empty load and a query with no matches.
        binding.textEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    private class RouteTableAdapter : RecyclerView.Adapter<RouteTableAdapter.Holder>() {
        private val items = mutableListOf<TravelRouteRow>()

        /**
         * Copies data into its own list and rebinds every row at once, with no per-item change
         * animations.
         */
        fun submit(data: List<TravelRouteRow>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemRouteTableRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        class Holder(private val binding: ItemRouteTableRowBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: TravelRouteRow) {
                // A blank field shows a dash, so no cell in a row is left empty.
                binding.textOrigin.text = item.origin.ifBlank { "—" }
                binding.textDestination.text = item.destination.ifBlank { "—" }
                binding.textCompany.text = item.companyName.ifBlank { "—" }
            }
        }
    }
}
