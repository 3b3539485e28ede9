/*
 * Shows a paged, filterable list of driver activity entries that merges server pages with the
 * locally recorded app activity. onCreate sets up the screen chrome, the two filter spinners and
 * an infinite-scroll listener, then loads page 1. loadPage fetches a page in lifecycleScope and
 * adds it to allItems, the shared unfiltered list. It then sorts the list, rebuilds the action
 * choices and calls applyFilters. applyFilters only changes what the adapter shows, so switching a
 * filter never refetches and scrolling keeps requesting pages until totalPages is reached.
 */
package com.sysanex.driverapp.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.TooltipCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.activity.LocalAppActivityLog
import com.sysanex.driverapp.data.DriverActivityRepository
import com.sysanex.driverapp.databinding.ContentActivityLogBinding
import com.sysanex.driverapp.databinding.ItemActivityLogBinding
import com.sysanex.driverapp.time.WireDateTimes
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverActivityBadge
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import com.sysanex.network.model.DriverActivityEntry
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ActivityLogActivity : DriverChromeActivity() {

    private lateinit var binding: ContentActivityLogBinding
    private val repository = DriverActivityRepository(this)
    private val adapter = ActivityAdapter()
    /**
     * Holds every loaded entry, unfiltered and newest first; the adapter receives only the subset
     * that passes both filters.
     */
    private val allItems = mutableListOf<DriverActivityEntry>()

    /**
     * Both page counters are taken from the server response, not from the requested page number.
     */
    private var currentPage = 1
    private var totalPages = 1
    /**
     * Blocks scroll-triggered loads while a request runs; the menu refresh ignores it and cancels
     * the running job instead.
     */
    private var loading = false
    private var loadJob: Job? = null

    /**
     * Stores a spinner position, which must match the DATE_* constants in the companion object.
     */
    private var selectedDateRange = DATE_SINCE_LOGIN
    /**
     * Compared with filterAllLabel rather than a fixed constant, so the "all" choice works in any
     * language.
     */
    private var selectedAction: String = ""
    private var filterAllLabel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.nav_activity_log)
        setupChromeMenu(R.menu.menu_activity_log) { item ->
            when (item.itemId) {
                R.id.action_refresh -> {
                    // A refresh starts again from page 1 and rebuilds allItems from scratch.
                    loadPage(1, reset = true)
                    true
                }
                else -> false
            }
        }

        binding = setChromeContent(ContentActivityLogBinding::inflate)

        binding.recyclerActivity.layoutManager = LinearLayoutManager(this)
        binding.recyclerActivity.adapter = adapter

        filterAllLabel = getString(R.string.activity_filter_type_all)
        // Must be set before setupFilters, so that "all" is the starting action filter.
        selectedAction = filterAllLabel
        setupFilters()

        binding.recyclerActivity.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward or zero scrolls and scrolls during a running load never trigger a fetch.
                if (dy <= 0 || loading) return
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // itemCount is the filtered count, so with 20 rows shown and the last visible
                // position at 17 (17 >= 20 - 3), the next page is requested.
                if (lm.findLastVisibleItemPosition() >= adapter.itemCount - SCROLL_LOAD_THRESHOLD) {
                    loadNextPage()
                }
            }
        })

        loadPage(1, reset = true)
    }

    private fun setupFilters() {
        // The order of these labels defines the positions that the DATE_* constants name, so
        // reordering one requires reordering the other.
        val dateLabels = listOf(
            getString(R.string.activity_filter_date_since_login),
            getString(R.string.activity_filter_date_all),
            getString(R.string.activity_filter_date_today),
            getString(R.string.activity_filter_date_week),
            getString(R.string.activity_filter_date_month),
        )
        binding.spinnerDateRange.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            dateLabels,
        )
        binding.spinnerDateRange.setSelection(DATE_SINCE_LOGIN)
        binding.spinnerDateRange.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedDateRange = position
                applyFilters()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Starts with only the "all" entry; real action labels appear after the first load through
        // updateActionFilterOptions.
        binding.spinnerActionType.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf(filterAllLabel),
        )
        binding.spinnerActionType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedAction = binding.spinnerActionType.selectedItem?.toString() ?: filterAllLabel
                applyFilters()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Builds the action choices from the distinct short type labels in allItems, sorted, leaving
     * out blank labels and the "—" placeholder.
     */
    private fun updateActionFilterOptions() {
        val actions = allItems
            .map { DriverActivityBadge.shortTypeLabel(it) }
            .filter { it.isNotBlank() && it != "—" }
            .distinct()
            .sorted()

        val options = listOf(filterAllLabel) + actions
        val previous = selectedAction
        binding.spinnerActionType.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            options,
        )
        // Keeps the user's action choice if it still exists after a reload; otherwise it falls
        // back to index 0, the "all" label.
        val index = options.indexOf(previous).takeIf { it >= 0 } ?: 0
        binding.spinnerActionType.setSelection(index)
        selectedAction = options[index]
    }

    private fun applyFilters() {
        // An entry is shown only if it passes both the action filter and the date filter.
        val filtered = allItems.filter { entry ->
            val actionOk = selectedAction == filterAllLabel ||
                DriverActivityBadge.shortTypeLabel(entry) == selectedAction
            actionOk && matchesDateRange(entry.occurredAt)
        }
        adapter.submit(filtered)
    }

    private fun matchesDateRange(occurredAt: String): Boolean {
        if (selectedDateRange == DATE_ALL) return true
        // Entries with a blank or unparseable time are always kept, so they are never hidden by a
        // date filter.
        if (occurredAt.isBlank()) return true

        val timestamp = WireDateTimes.parseEpochMs(occurredAt) ?: return true

        return when (selectedDateRange) {
            DATE_SINCE_LOGIN -> {
                val loginAt = AppSettings.getLoginAtEpochMs(this)
                // A login time of zero or less counts as unknown, and then every entry passes.
                if (loginAt <= 0L) true else ActivityLogDateFilter.matchesSinceLogin(timestamp, loginAt)
            }
            DATE_TODAY -> {
                // Compares calendar dates in the device zone, so an entry from 23:59 yesterday
                // fails even though it is only minutes old.
                val zone = ZoneId.systemDefault()
                val entryDate = Instant.ofEpochMilli(timestamp).atZone(zone).toLocalDate()
                entryDate == LocalDate.now(zone)
            }
            DATE_WEEK -> {
                // A rolling window rather than a calendar week: now minus 604,800,000 ms.
                val weekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DAYS_IN_WEEK)
                timestamp >= weekAgo
            }
            DATE_MONTH -> {
                // A rolling 30-day window, that is now minus 2,592,000,000 ms, whatever the
                // month's length.
                val monthAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(DAYS_IN_MONTH)
                timestamp >= monthAgo
            }
            else -> true
        }
    }

    private fun loadNextPage() {
        // On page 3 of 3 this returns without a request, which ends infinite scrolling.
        if (currentPage >= totalPages) return
        loadPage(currentPage + 1, reset = false)
    }

    private fun loadPage(page: Int, reset: Boolean) {
        loading = true
        // A reset uses the full-screen chrome loader; a next-page load shows only the inline
        // progress view under the list.
        if (reset) showChromeLoading(getString(R.string.loading_activity))
        else {
            binding.progress.visibility = View.VISIBLE
            binding.progress.startAnimators()
        }
        // A refresh cancels a next-page load in flight, so its page never lands on the new list.
        loadJob?.cancel()
        loadJob = lifecycleScope.launch {
            val result = repository.getActivity(page)
            // The page counters update only on success, so after a failed next-page load a later
            // scroll asks for the same page again.
            result.onSuccess { data ->
                currentPage = data.page
                totalPages = data.pages
                if (reset) {
                    // A fresh load starts from the locally recorded app activity.
                    allItems.clear()
                    allItems.addAll(LocalAppActivityLog.snapshot(this@ActivityLogActivity))
                }
                allItems.addAll(data.items)
                // Sorts by comparing the raw occurredAt strings, so the server and local entries
                // are interleaved by text order.
                allItems.sortByDescending { it.occurredAt }
                // The options are rebuilt before filtering, so a choice that disappeared has
                // already fallen back to "all" when applyFilters runs.
                updateActionFilterOptions()
                applyFilters()
            }
            result.onFailure {
                // A failed refresh still shows the local app activity instead of leaving the
                // previous list; a failed next-page load keeps the current list.
                if (reset) {
                    allItems.clear()
                    allItems.addAll(LocalAppActivityLog.snapshot(this@ActivityLogActivity))
                    allItems.sortByDescending { it.occurredAt }
                    updateActionFilterOptions()
                    applyFilters()
                }
                AppToast.show(this@ActivityLogActivity, ToastStyle.Error, getString(R.string.load_failed))
            }
            // Runs after either result, so the inline progress view and the chrome loader are both
            // hidden whichever kind of load this was.
            binding.progress.stopAnimators()
            binding.progress.visibility = View.GONE
            hideChromeLoading()
            loading = false
        }
    }

    private class ActivityAdapter : RecyclerView.Adapter<ActivityAdapter.Holder>() {

        private val items = mutableListOf<DriverActivityEntry>()

        /**
         * Replaces the whole list and rebinds every row, because the filtered subset can change
         * anywhere in the list.
         */
        fun submit(data: List<DriverActivityEntry>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val binding = ItemActivityLogBinding.inflate(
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

        class Holder(
            private val binding: ItemActivityLogBinding,
        ) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Every bind sets the time, the type and the details, so a recycled row never keeps
             * values from its previous entry.
             */
            fun bind(entry: DriverActivityEntry) {
                bindTime(entry.occurredAt)
                DriverActivityBadge.applyType(binding.textType, entry)
                binding.textDetails.text = DriverActivityBadge.formatDetails(entry)
            }

            private fun bindTime(iso: String) {
                if (iso.isBlank()) {
                    binding.textTime.text = "—"
                    binding.textTime.contentDescription = "—"
                    // Clears the tooltip so that a recycled row does not keep the previous entry's
                    // full date.
                    TooltipCompat.setTooltipText(binding.textTime, null)
                    return
                }

                val instant = WireDateTimes.parseInstant(iso)
                if (instant == null) {
                    // A time that cannot be parsed is shown as its raw text rather than being
                    // dropped.
                    binding.textTime.text = iso
                    binding.textTime.contentDescription = iso
                    TooltipCompat.setTooltipText(binding.textTime, iso)
                    return
                }

                val time = WireDateTimes.formatForDevice(instant, "HH:mm")
                // The row shows only HH:mm, while screen readers and the tooltip get the full date
                // and time in the device's default locale format.
                val full = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.SHORT,
                ).format(Date.from(instant))

                binding.textTime.text = time
                binding.textTime.contentDescription = full
                TooltipCompat.setTooltipText(binding.textTime, full)
            }
        }
    }

    companion object {
        private const val DATE_SINCE_LOGIN = 0
        private const val DATE_ALL = 1
        private const val DATE_TODAY = 2
        private const val DATE_WEEK = 3
        private const val DATE_MONTH = 4
        private const val DAYS_IN_WEEK = 7L
        private const val DAYS_IN_MONTH = 30L
        /**
         * The number of rows from the end of the shown list at which the next page is requested.
         */
        private const val SCROLL_LOAD_THRESHOLD = 3
    }
}
