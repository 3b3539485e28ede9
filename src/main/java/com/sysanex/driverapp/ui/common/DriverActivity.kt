package com.sysanex.driverapp.ui.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.sysanex.driverapp.R
import com.sysanex.driverapp.network.NetworkStatusMonitor

/**
 * Convenience base with shared driver chrome behavior:
 * - toggles a full-screen loader when needed.
 * - shows a one-shot toast when connectivity drops.
 */
abstract class DriverActivity : AppCompatActivity() {

    private var loadingOverlay: DriverLoadingOverlay.Handle? = null
    private var wasOffline: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        ensureLoadingOverlay()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        ensureLoadingOverlay()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        ensureLoadingOverlay()
    }

    /**
     * Called from every setContentView overload and from showLoading. It attaches at most one
     * overlay, with the network badge, and skips if the content root is not found.
     */
    private fun ensureLoadingOverlay() {
        if (loadingOverlay != null) return
        val root = findViewById<ViewGroup>(android.R.id.content) ?: return
        loadingOverlay = DriverLoadingOverlay.attach(root)
        NetworkStatusBadge.attach(this)
    }

    protected fun showLoading(message: CharSequence? = null) {
        ensureLoadingOverlay()
        // A null or blank message falls back to the generic loading text.
        loadingOverlay?.show(message?.takeIf { it.isNotBlank() } ?: getString(R.string.loading_generic))
    }

    protected fun hideLoading() {
        loadingOverlay?.hide()
    }

    fun isLoadingShowing(): Boolean = loadingOverlay?.isShowing == true

    override fun onResume() {
        super.onResume()
        val isOnlineNow = NetworkStatusMonitor.isCurrentlyOnline(this)
        // The toast shows only when the app goes from online to offline between resumes. Staying
        // offline does not repeat it. Because wasOffline starts false, a first resume while
        // offline does show it.
        if (!isOnlineNow && !wasOffline) {
            AppToast.show(this, ToastStyle.Warning, getString(R.string.network_lost_toast))
        }
        wasOffline = !isOnlineNow
    }
}
