/*
 * Colours and labels a badge for a locally stored trip. apply maps the active flag and sync status
 * to one of four variants. Each variant then selects a background drawable and a text colour, and
 * fixed padding comes from dimension resources.
 */
package com.sysanex.driverapp.ui.common

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysanex.driverapp.R
import com.sysanex.driverapp.data.SyncStatus

object LocalSyncBadge {
    fun apply(
        textView: TextView,
        context: Context,
        syncStatus: SyncStatus,
        isActive: Boolean,
    ) {
        // An active trip always gets INFO, whatever its sync state. Otherwise SYNCED is success,
        // SYNCING is info, FAILED is danger, and any other status is a warning.
        val variant =
            when {
                isActive -> Variant.INFO
                syncStatus == SyncStatus.SYNCED -> Variant.SUCCESS
                syncStatus == SyncStatus.SYNCING -> Variant.INFO
                syncStatus == SyncStatus.FAILED -> Variant.DANGER
                else -> Variant.WARNING
            }
        val label =
            if (isActive) {
                context.getString(R.string.local_trips_active_badge)
            } else {
                // Non-active trips show the raw enum constant name, such as FAILED.
                syncStatus.name
            }
        textView.text = label
        textView.setBackgroundResource(backgroundFor(variant))
        textView.setTextColor(ContextCompat.getColor(context, textColorFor(variant)))
        // Padding is set after the background because setBackgroundResource can replace the view's
        // padding with the drawable's own.
        textView.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.badge_pad_h),
            context.resources.getDimensionPixelSize(R.dimen.badge_pad_v),
            context.resources.getDimensionPixelSize(R.dimen.badge_pad_h),
            context.resources.getDimensionPixelSize(R.dimen.badge_pad_v),
        )
    }

    private fun backgroundFor(variant: Variant): Int =
        when (variant) {
            Variant.SUCCESS -> R.drawable.bg_badge_success
            Variant.INFO -> R.drawable.bg_badge_info
            Variant.WARNING -> R.drawable.bg_badge_warning
            Variant.DANGER -> R.drawable.bg_badge_danger
        }

    private fun textColorFor(variant: Variant): Int =
        when (variant) {
            Variant.SUCCESS -> R.color.driver_text_primary
            Variant.INFO -> R.color.driver_accent_bright
            Variant.WARNING -> R.color.driver_text_primary
            Variant.DANGER -> R.color.driver_text_primary
        }

    enum class Variant { SUCCESS, INFO, WARNING, DANGER }
}
