/*
 * Turns free-form presence strings into a dot drawable and shows or hides the dot's container with
 * a label.
 */
package com.sysanex.driverapp.ui.common

import android.view.View
import android.widget.TextView
import com.sysanex.driverapp.R

/**
 * Maps presence strings to presence dot drawables and binds them together with their labels.
 */
object PresenceStatusUi {

    fun dotRes(presence: String): Int {
        // Case and surrounding spaces are ignored, so " Away " gets the away dot; unknown or empty
        // values fall back to the online dot.
        return when (presence.trim().lowercase()) {
            "offline", "unavailable", "blocked" -> R.drawable.dot_presence_unavailable
            "away" -> R.drawable.dot_presence_away
            else -> R.drawable.dot_presence_online
        }
    }

    fun bind(dot: View, labelView: TextView, presence: String, presenceLabel: String) {
        // If presenceLabel is blank, the raw presence text is used as the label.
        val label = presenceLabel.trim().ifBlank { presence.trim() }
        if (label.isBlank()) {
            (dot.parent as? View)?.visibility = View.GONE
            return
        }
        (dot.parent as? View)?.visibility = View.VISIBLE
        dot.setBackgroundResource(dotRes(presence))
        labelView.text = label
    }
}
