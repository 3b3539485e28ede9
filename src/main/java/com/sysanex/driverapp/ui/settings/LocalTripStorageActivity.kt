/*
 * Lists the locally archived trips so the user can pick rows and then sync or delete them.
 * selectedIds is one set shared by reference with LocalTripRowAdapter. The adapter changes it and
 * calls back to refresh the status line, and the activity clears or trims it itself. Each action
 * shows the loading overlay, runs in lifecycleScope, and ends by calling reload. reload fetches
 * the summaries again, drops selections that are no longer listed, and switches between the list
 * and the empty text. The screen closes itself in onCreate and in onResume whenever local trip
 * storage is set to hidden.
 */
package com.sysanex.driverapp.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysanex.driverapp.AppSettings
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.LocalTripArchiveRepository
import com.sysanex.driverapp.databinding.ContentLocalTripStorageBinding
import com.sysanex.driverapp.sync.TripSyncCoordinator
import com.sysanex.driverapp.ui.common.AppToast
import com.sysanex.driverapp.ui.common.ChromeContentStyle
import com.sysanex.driverapp.ui.common.DriverChromeActivity
import com.sysanex.driverapp.ui.common.ToastStyle
import kotlinx.coroutines.launch

class LocalTripStorageActivity : DriverChromeActivity() {
    private val archive by lazy { LocalTripArchiveRepository(this) }
    private val syncCoordinator by lazy { TripSyncCoordinator(this) }
    private lateinit var binding: ContentLocalTripStorageBinding
    private lateinit var adapter: LocalTripRowAdapter
    /**
     * Holds the displayIds of the selected rows in insertion order, and the adapter reads and
     * writes this same instance.
     */
    private val selectedIds = linkedSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning here leaves binding and adapter unset, so any later code that touches them
        // must first check that they are initialized.
        if (!AppSettings.isLocalTripStorageVisible(this)) {
            finish()
            return
        }
        setChromeContentStyle(ChromeContentStyle.Padded)
        setChromeTitle(R.string.settings_local_trip_storage)
        binding = setChromeContent(ContentLocalTripStorageBinding::inflate)
        // The callback only refreshes the counts, because the adapter has already changed
        // selectedIds by then.
        adapter = LocalTripRowAdapter(selectedIds) { updateStatusLine() }
        binding.recyclerTrips.layoutManager = LinearLayoutManager(this)
        binding.recyclerTrips.adapter = adapter
        binding.buttonSelectAll.setOnClickListener { selectAllDeletable() }
        binding.buttonSync.setOnClickListener { syncSelected() }
        binding.buttonDelete.setOnClickListener { confirmDelete() }
        reload()
    }

    override fun onResume() {
        super.onResume()
        if (!AppSettings.isLocalTripStorageVisible(this)) {
            finish()
            return
        }
        // Stops reload from reading the lateinit binding and adapter if onCreate returned before
        // assigning them.
        if (::binding.isInitialized) {
            reload()
        }
    }

    private fun reload() {
        showChromeLoading(getString(R.string.loading_local_trips))
        lifecycleScope.launch {
            val items = archive.listSummaries()
            hideChromeLoading()
            adapter.submit(items)
            // Keeps only the selections that are still listed: for example, selected {A, B} with
            // listed trips A and C leaves {A}, so the counts, sync and delete ignore trips that
            // are gone.
            selectedIds.retainAll(items.map { it.displayId }.toSet())
            val empty = items.isEmpty()
            binding.textEmpty.visibility = if (empty) View.VISIBLE else View.GONE
            binding.recyclerTrips.visibility = if (empty) View.GONE else View.VISIBLE
            updateStatusLine()
        }
    }

    private fun updateStatusLine() {
        // The pending figure adds up pendingCount over every listed trip, not only the selected
        // ones.
        val pending = adapter.currentItems().sumOf { it.pendingCount }
        binding.textStatus.text = getString(
            R.string.local_trips_status,
            adapter.itemCount,
            selectedIds.size,
            pending
        )
    }

    private fun selectAllDeletable() {
        selectedIds.clear()
        // Active trips are skipped, so select-all picks only rows whose isActive is false and
        // drops any earlier picks.
        adapter.currentItems()
            .filterNot { it.isActive }
            .forEach { selectedIds.add(it.displayId) }
        // Refreshes every row because the set changed outside the adapter, so any row's selected
        // state may now differ.
        adapter.notifyDataSetChanged()
        updateStatusLine()
    }

    private fun syncSelected() {
        if (selectedIds.isEmpty()) {
            AppToast.show(this, ToastStyle.Info, R.string.local_trips_none_selected)
            return
        }
        showChromeLoading(getString(R.string.loading_local_trips))
        lifecycleScope.launch {
            // Passes a snapshot of the set, so edits to selectedIds during the sync do not reach
            // the call.
            val report = syncCoordinator.syncSelected(selectedIds.toList())
            hideChromeLoading()
            // Starts with the sync-started text and adds one line for each bundle message, if
            // there are any.
            val message = buildString {
                append(getString(R.string.local_trips_sync_started))
                if (report.bundleMessages.isNotEmpty()) {
                    append('\n')
                    append(report.bundleMessages.joinToString("\n"))
                }
            }
            AppToast.show(this@LocalTripStorageActivity, ToastStyle.Info, message)
            reload()
        }
    }

    private fun confirmDelete() {
        if (selectedIds.isEmpty()) {
            AppToast.show(this, ToastStyle.Info, R.string.local_trips_none_selected)
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.local_trips_delete_title)
            .setMessage(getString(R.string.local_trips_delete_message, selectedIds.size))
            .setPositiveButton(R.string.local_trips_delete_selected) { _, _ ->
                deleteSelected()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun deleteSelected() {
        showChromeLoading(getString(R.string.loading_local_trips))
        lifecycleScope.launch {
            // Passes a snapshot of the ids, and the count returned by the repository is the number
            // shown in the toast.
            val count = archive.deleteLocalTrips(selectedIds.toList())
            // Cleared before reload, so the status line no longer counts the deleted ids as
            // selected.
            selectedIds.clear()
            hideChromeLoading()
            AppToast.show(
                this@LocalTripStorageActivity,
                ToastStyle.Success,
                getString(R.string.local_trips_deleted, count)
            )
            reload()
        }
    }
}
