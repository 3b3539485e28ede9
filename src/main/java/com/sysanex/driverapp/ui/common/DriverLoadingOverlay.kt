/*
 * Adds a loading overlay to a given root and returns a Handle that shows or hides it. show uses a
 * generic loading string when the message is null or blank, makes the text and overlay visible and
 * starts the pulse animation. hide stops the animation before hiding the overlay and the message.
 */
package com.sysanex.driverapp.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysanex.driverapp.R

/**
 * Overlay de carregamento de tela cheia ([R.layout.view_loading_overlay]) com texto opcional.
 */
object DriverLoadingOverlay {

    class Handle(private val overlay: View) {
        private val messageView: TextView = overlay.findViewById(R.id.textLoadingMessage)
        private val pulse: RoutePulseLoader = overlay.findViewById(R.id.overlayRoutePulse)

        fun show(message: CharSequence? = null) {
            val text = if (message.isNullOrBlank()) {
                overlay.context.getString(R.string.loading_generic)
            } else {
                message
            }
            messageView.text = text
            messageView.visibility = View.VISIBLE
            overlay.visibility = View.VISIBLE
            pulse.startAnimators()
        }

        fun hide() {
            pulse.stopAnimators()
            overlay.visibility = View.GONE
            messageView.visibility = View.GONE
        }

        val isShowing: Boolean get() = overlay.visibility == View.VISIBLE
    }

    /**
     * Insere o overlay como filho de [root].
     */
    fun attach(root: ViewGroup): Handle {
        // Inflating against the root gives the overlay layout params without attaching it. addView
        // then appends it as the last child, so it draws above the root's earlier children.
        val overlay = LayoutInflater.from(root.context)
            .inflate(R.layout.view_loading_overlay, root, false)
        root.addView(overlay)
        return Handle(overlay)
    }
}
