/*
 * Turns a TextView into a square badge that shows only a centred icon and no text, with the label
 * moved to the content description and tooltip. The two size variants convert their dp constants
 * to pixels with the screen density and then share applyBadgeGeometry. Trip badges are 20 dp with
 * a 12 dp icon and also get the DriverBadgeText appearance. Activity badges are 28 dp with a 16 dp
 * icon, and apply uses the activity size.
 */
package com.sysanex.driverapp.ui.common

import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.core.widget.TextViewCompat
import com.sysanex.driverapp.R

object DriverBadgeView {

    data class Style(
        val backgroundRes: Int,
        val textColorRes: Int,
        /** Se não informado, usa [R.drawable.ic_badge_info]. */
        val iconRes: Int = 0
    )

    private const val TRIP_BADGE_SIZE_DP = 20
    private const val TRIP_ICON_SIZE_DP = 12
    private const val ACTIVITY_BADGE_SIZE_DP = 28
    private const val ACTIVITY_ICON_SIZE_DP = 16

    /**
     * Badge da corrida: círculo **20 dp** com ícone 12 dp centrado, sem texto.
     * O rótulo completo fica na descrição de acessibilidade.
     */
    fun applyIconOnly(textView: TextView, fullLabel: String, style: Style) {
        val context = textView.context
        val density = context.resources.displayMetrics.density
        val sizePx = (TRIP_BADGE_SIZE_DP * density).toInt()
        val iconSizePx = (TRIP_ICON_SIZE_DP * density).toInt()
        // Padding centres the icon inside the square. At density 2.0 a trip badge is 40 px with a
        // 24 px icon, so the padding is (40 - 24) / 2 = 8 on each side. The lower bound of 0 keeps
        // the padding from going negative if the icon were larger than the badge.
        val padPx = ((sizePx - iconSizePx) / 2).coerceAtLeast(0)

        applyBadgeGeometry(
            textView = textView,
            style = style,
            fullLabel = fullLabel,
            sizePx = sizePx,
            iconSizePx = iconSizePx,
            padPx = padPx
        )

        // This runs after the geometry step, so any text attribute the style defines, such as a
        // colour, overrides what applyBadgeGeometry set.
        TextViewCompat.setTextAppearance(textView, R.style.DriverBadgeText)
    }

    /** Atividades: **28 dp**, ícone **16 dp**. */
    fun applyActivity(textView: TextView, fullLabel: String, style: Style) {
        val context = textView.context
        val density = context.resources.displayMetrics.density
        val sizePx = (ACTIVITY_BADGE_SIZE_DP * density).toInt()
        val iconSizePx = (ACTIVITY_ICON_SIZE_DP * density).toInt()
        val padPx = ((sizePx - iconSizePx) / 2).coerceAtLeast(0)

        applyBadgeGeometry(
            textView = textView,
            style = style,
            fullLabel = fullLabel,
            sizePx = sizePx,
            iconSizePx = iconSizePx,
            padPx = padPx
        )
    }

    private fun applyBadgeGeometry(
        textView: TextView,
        style: Style,
        fullLabel: String,
        sizePx: Int,
        iconSizePx: Int,
        padPx: Int
    ) {
        val context = textView.context

        // updateLayoutParams needs the view to already have layout params, for example from
        // inflation inside a parent.
        textView.updateLayoutParams {
            width = sizePx
            height = sizePx
        }
        textView.minWidth = sizePx
        textView.minHeight = sizePx
        textView.gravity = Gravity.CENTER
        textView.maxLines = 1
        // The visible text is emptied so only the icon shows; the label survives only as the
        // description and tooltip below.
        textView.text = ""
        textView.setPaddingRelative(padPx, padPx, padPx, padPx)
        textView.setBackgroundResource(style.backgroundRes)
        textView.setTextColor(ContextCompat.getColor(context, style.textColorRes))

        // An iconRes of 0 means no icon was given.
        val iconRes = if (style.iconRes != 0) style.iconRes else R.drawable.ic_badge_info
        // mutate gives this badge its own drawable state. Explicit bounds are required because
        // setCompoundDrawablesRelative draws using the drawable's current bounds. If the drawable
        // cannot be loaded, the badge simply has no icon.
        val icon = ContextCompat.getDrawable(context, iconRes)
            ?.mutate()
            ?.also { drawable ->
                drawable.setBounds(0, 0, iconSizePx, iconSizePx)
            }
        textView.setCompoundDrawablesRelative(icon, null, null, null)
        textView.compoundDrawablePadding = 0

        // A blank label such as "  " becomes "—", so accessibility and the tooltip never get empty
        // text.
        val hint = fullLabel.trim().ifBlank { "—" }
        textView.contentDescription = hint
        TooltipCompat.setTooltipText(textView, hint)
    }

    fun apply(textView: TextView, fullLabel: String, style: Style) {
        applyActivity(textView, fullLabel, style)
    }
}
