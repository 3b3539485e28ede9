/*
 * Shows the shared network monitor's status as a label over an activity's content. Status flows
 * from the monitor's flow through a collector in the activity's lifecycle scope into updateBadge.
 * The badge is repainted once immediately so it shows a state before the first emission.
 */
package com.sysanex.driverapp.ui.common

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.sysanex.driverapp.R
import com.sysanex.driverapp.network.NetworkStatus
import com.sysanex.driverapp.network.NetworkStatusMonitor
import kotlinx.coroutines.launch

/**
 * Attaches a capsule "Online" / "Offline" badge to the activity's content view, pinned at the
 * top-end corner. The shared [NetworkStatusMonitor] is started and stopped with the activity's
 * lifecycle, and the badge is removed when the activity is destroyed.
 */
object NetworkStatusBadge {

    fun attach(activity: Activity) {
        // Activities that are not lifecycle owners get no badge, since start, stop and removal all
        // depend on lifecycle events.
        val owner = activity as? LifecycleOwner ?: return
        val lifecycle = owner.lifecycle ?: return
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        val badge = TextView(activity).apply {
            id = R.id.networkStatusBadge
            textSize = 11f
            setTextColor(ContextCompat.getColor(activity, R.color.driver_on_primary))
            // The padding is given in dp and converted to pixels: at density 2.0, padH is 16 px
            // and padV is 8 px.
            val padH = (8 * activity.resources.displayMetrics.density).toInt()
            val padV = padH / 2
            setPadding(padH, padV, padH, padV)
            elevation = 12f
        }
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.TOP or Gravity.END
            // The margins are also dp-scaled: at density 3.0, the badge sits 144 px below the top
            // and 36 px from the end edge.
            topMargin = (48 * activity.resources.displayMetrics.density).toInt()
            marginEnd = (12 * activity.resources.displayMetrics.density).toInt()
        }
        root.addView(badge, params)

        lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> NetworkStatusMonitor.start(activity)
                    Lifecycle.Event.ON_STOP -> NetworkStatusMonitor.stop(activity)
                    Lifecycle.Event.ON_DESTROY -> root.removeView(badge)
                    else -> {}
                }
            },
        )

        // Collection is cancelled with the activity's lifecycleScope, and runOnUiThread keeps view
        // updates on the main thread wherever the flow emits.
        owner.lifecycleScope.launch {
            NetworkStatusMonitor.status.collect { status ->
                activity.runOnUiThread { updateBadge(activity, badge, status) }
            }
        }
        // Prime from the current value.
        updateBadge(activity, badge, NetworkStatusMonitor.status.value)
    }

    private fun updateBadge(activity: Activity, badge: TextView, status: NetworkStatus) {
        // The when has no else branch, so a NetworkStatus case not matched here stops compilation
        // rather than falling through.
        val (label, colorRes) = when (status) {
            NetworkStatus.Online -> activity.getString(R.string.network_online) to
                R.color.network_online
            NetworkStatus.Offline -> activity.getString(R.string.network_offline) to
                R.color.network_offline
        }
        badge.text = label
        val color = ContextCompat.getColor(activity, colorRes)
        // Each update builds a new rounded background; the 16 dp radius is 32 px at density 2.0,
        // which gives the short text its capsule shape.
        val bg = GradientDrawable().apply {
            cornerRadius = 16f * activity.resources.displayMetrics.density
            setColor(color)
        }
        badge.background = bg
        // Fade the "Online" state slightly so "Offline" grabs attention.
        badge.alpha = if (status == NetworkStatus.Online) 0.75f else 1f
    }
}
