/*
 * Shows a driver's statistics for a chosen period as a grid of label and value cards. onCreate
 * sets up the grid and a period spinner, then loads the "today" period. Each later spinner choice
 * maps its position to a period key and calls loadPeriod. loadPeriod fetches stats from the
 * repository in a coroutine, turns them into cards through buildCards and hands them to
 * StatCardAdapter, or shows an error toast on failure. At most one load job is tracked at a time,
 * in loadJob.
 */
package com.sysanex.driverapp.ui.stats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.DriverStatsRepository
import com.sysanex.driverapp.databinding.ContentStatsBinding
import com.sysanex.driverapp.databinding.ItemStatCardBinding
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.model.DriverStats
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

class StatsActivity : DriverChromeActivity() {

    private val repository = DriverStatsRepository(this)
    private val adapter = StatCardAdapter()
    /**
     * Keys passed to the repository; the spinner position indexes this list directly, so position
     * 2 loads "month".
     */
    private val periodKeys = listOf("today", "week", "month", "quarter")

    // Spinner selections are ignored until the listener setup in onCreate is done.
    private var periodSpinnerReady = false
    /**
     * Current load coroutine, or null before the first load; kept so the next load can cancel it.
     */
    private var loadJob: Job? = null
    private lateinit var binding: ContentStatsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.nav_stats)
        binding = setChromeContent(ContentStatsBinding::inflate)

        binding.recyclerStats.layoutManager = GridLayoutManager(this, GRID_COLUMNS)
        binding.recyclerStats.adapter = adapter

        // Display labels in the same order as periodKeys; reordering one list without the other
        // would load a period other than the one shown.
        val labels = listOf(
            getString(R.string.stats_period_today),
            getString(R.string.stats_period_week),
            getString(R.string.stats_period_month),
            getString(R.string.stats_period_quarter)
        )
        binding.spinnerPeriod.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels)
        binding.spinnerPeriod.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (!periodSpinnerReady) return
                loadPeriod(periodKeys[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        periodSpinnerReady = true
        // The first load is started directly and matches the spinner's default first position,
        // "today".
        loadPeriod("today")
    }

    private fun loadPeriod(period: String) {
        // hideChromeLoading at the end of the coroutine clears this indicator after success and
        // failure alike.
        showChromeLoading(getString(R.string.loading_stats))
        // Tied to the activity lifecycle, so a request still pending when the activity is
        // destroyed is cancelled and never touches the views. A newer period cancels it too.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            val statsResult = repository.getStats(period)
            // getStats returns a Result; success replaces the whole grid with new cards, while on
            // failure the cards already shown stay in place.
            statsResult.onSuccess { stats ->
                adapter.submit(buildCards(stats))
            }
            statsResult.onFailure {
                AppToast.show(this@StatsActivity, ToastStyle.Error, getString(R.string.load_failed))
            }
            hideChromeLoading()
        }
    }

    /**
     * Builds four cards in a fixed display order: trips, distance, passengers, work minutes.
     * Distance uses Locale.US with one decimal, so 12.345 becomes "12.3" with a dot separator
     * whatever the device locale; the other values are plain toString output.
     */
    private fun buildCards(stats: DriverStats): List<StatCard> =
        listOf(
            StatCard(getString(R.string.stats_trips), stats.tripCount.toString()),
            StatCard(getString(R.string.stats_km), String.format(Locale.US, "%.1f", stats.distanceKm)),
            StatCard(getString(R.string.stats_passengers), stats.passengerCount.toString()),
            StatCard(getString(R.string.stats_work_minutes), stats.workMinutes.toString())
        )

    data class StatCard(val label: String, val value: String)

    /**
     * Keeps its own list of cards; submit replaces it wholesale and notifyDataSetChanged rebinds
     * every visible card.
     */
    private class StatCardAdapter : RecyclerView.Adapter<StatCardAdapter.Holder>() {
        private val items = mutableListOf<StatCard>()

        fun submit(data: List<StatCard>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemStatCardBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return Holder(binding)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        // RecyclerView reuses holders, so each bind overwrites both text views with the new card's
        // label and value.
        class Holder(private val binding: ItemStatCardBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(card: StatCard) {
                binding.textStatLabel.text = card.label
                binding.textStatValue.text = card.value
            }
        }
    }

    companion object {
        /**
         * With the four cards from buildCards, two columns give two rows.
         */
        private const val GRID_COLUMNS = 2
    }
}
