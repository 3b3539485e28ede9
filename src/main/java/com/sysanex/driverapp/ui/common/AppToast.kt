/*
 * Shows one styled notification card at a time at the top of an activity's content view. The card
 * fades and slides in, a progress bar drains over its lifetime, and then it animates out and is
 * removed. show inflates the card and places it in an overlay FrameLayout added to
 * android.R.id.content. It records the card, overlay and activity in weak references and schedules
 * the exit. Each show first calls dismissCurrent, so any earlier card is gone before the new one
 * appears, and the overlay is dropped once its last child is removed.
 */
package com.sysanex.driverapp.ui.common

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.sysanex.driverapp.R
import java.lang.ref.WeakReference

object AppToast {

    /**
     * Held weakly so this singleton does not keep a finished activity or its views reachable; any
     * of these may read back as null at any time.
     */
    private var currentToast: WeakReference<View>? = null
    private var currentOverlay: WeakReference<FrameLayout>? = null
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Held strongly and shared by all toasts; it is cancelled and cleared by dismissCurrent,
     * removeToast and each new startProgress.
     */
    private var progressAnimator: ObjectAnimator? = null

    private const val FADE_IN_MS = 320L
    private const val FADE_OUT_MS = 240L
    private const val DISPLAY_MS = 3500L
    private const val SLIDE_OFFSET_DP = 28
    private const val SLIDE_OUT_FACTOR = 0.6f
    private const val TOAST_SIDE_MARGIN_DP = 20
    private const val TOAST_TOP_MARGIN_DP = 24
    /**
     * The bar animates from this value down to 0, so progress is on a 0..1000 scale.
     */
    private const val PROGRESS_MAX = 1000

    fun show(
        activity: Activity,
        style: ToastStyle,
        message: CharSequence,
        title: CharSequence? = null,
        durationMs: Long = DISPLAY_MS,
        @DrawableRes iconRes: Int? = null
    ) {
        // All view work runs on the UI thread, so callers may use any thread; dismissing inside
        // the block keeps removal of the old card ordered before the new one is added.
        activity.runOnUiThread {
            dismissCurrent()

            // If the content root is missing nothing is shown, though the previous toast has
            // already been dismissed by this point.
            val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread
            val overlay = ensureOverlay(root)
            val toastView = inflateToast(activity, style, title, message, iconRes)

            // Example: at density 2.75 the side margin is 55px, the top margin 66px and the slide
            // offset 77px.
            val density = root.resources.displayMetrics.density
            val sideMarginPx = (TOAST_SIDE_MARGIN_DP * density).toInt()
            val slideOffsetPx = SLIDE_OFFSET_DP * density

            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                topMargin = (TOAST_TOP_MARGIN_DP * density).toInt()
                marginStart = sideMarginPx
                marginEnd = sideMarginPx
            }

            overlay.addView(toastView, params)
            currentToast = WeakReference(toastView)
            currentOverlay = WeakReference(overlay)
            currentActivity = WeakReference(activity)

            animateIn(toastView, slideOffsetPx)
            startProgress(toastView, durationMs)

            // The exit is scheduled for the same duration as the progress drain, so the bar
            // reaches 0 as the fade-out starts.
            toastView.postDelayed({
                // If a later show or dismissCurrent has replaced or cleared the tracked toast,
                // this stale callback does nothing.
                if (currentToast?.get() != toastView) return@postDelayed
                animateOut(toastView, slideOffsetPx) {
                    removeToast(overlay, toastView)
                }
            }, durationMs)
        }
    }

    fun show(
        activity: Activity,
        style: ToastStyle,
        @StringRes messageRes: Int
    ) {
        // Uses the defaults for title, duration and icon, so the style's default title is shown.
        show(activity, style, activity.getString(messageRes))
    }

    /**
     * Removes the tracked toast immediately, without the exit animation, and always ends with all
     * tracked references cleared.
     */
    fun dismissCurrent() {
        progressAnimator?.cancel()
        progressAnimator = null

        val overlay = currentOverlay?.get()
        val toast = currentToast?.get()
        if (overlay != null && toast != null) {
            // Stops any running fade so the view is removed at once rather than after the
            // animation.
            toast.animate().cancel()
            removeToast(overlay, toast)
        } else {
            // Overlay may be retained while toast was removed (or vice versa) — clean up safely
            val activity = currentActivity?.get()
            val root = activity?.findViewById<ViewGroup>(android.R.id.content)
            val staleOverlay = root?.findViewById<FrameLayout>(R.id.appToastOverlay)
            val staleToast = currentToast?.get()
            if (staleOverlay != null && staleToast != null) {
                removeToast(staleOverlay, staleToast)
            }
        }
        currentToast = null
        currentOverlay = null
        currentActivity = null
    }

    private fun ensureOverlay(root: ViewGroup): FrameLayout {
        // One overlay per content root is reused for every toast shown there.
        val existing = root.findViewById<FrameLayout>(R.id.appToastOverlay)
        if (existing != null) return existing

        val overlay = FrameLayout(root.context).apply {
            id = R.id.appToastOverlay
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Children may draw outside the overlay's bounds, which the card needs while it starts
            // above its resting position.
            clipChildren = false
            // The elevation keeps the overlay drawn above the content root's other children.
            elevation = 24f
        }
        root.addView(overlay)
        return overlay
    }

    private fun inflateToast(
        activity: Activity,
        style: ToastStyle,
        title: CharSequence?,
        message: CharSequence,
        @DrawableRes iconRes: Int?
    ): View {
        val inflater = LayoutInflater.from(activity)
        // Inflated without a parent; the layout params are supplied later by show when the view is
        // added to the overlay.
        val toastView = inflater.inflate(R.layout.view_app_toast, null, false)

        val cardView = toastView.findViewById<MaterialCardView>(R.id.toastCard)
        val iconView = toastView.findViewById<ImageView>(R.id.toastIcon)
        val accentBar = toastView.findViewById<View>(R.id.toastAccentBar)
        val titleView = toastView.findViewById<TextView>(R.id.toastTitle)
        val messageView = toastView.findViewById<TextView>(R.id.toastMessage)
        val progressView = toastView.findViewById<ProgressBar>(R.id.toastProgress)

        val spec = styleSpec(activity, style)
        cardView.setCardBackgroundColor(spec.backgroundColor)
        cardView.strokeColor = spec.strokeColor
        // About 2dp, but never below 2px: at density 0.75 the product is 1, which is raised to 2.
        cardView.strokeWidth =
            (activity.resources.displayMetrics.density * 2).toInt().coerceAtLeast(2)

        accentBar.setBackgroundColor(spec.accentColor)

        // An explicit icon overrides the style's icon; clearing the color filter keeps the
        // drawable's own colors.
        iconView.setImageResource(iconRes ?: spec.iconRes)
        iconView.colorFilter = null

        titleView.setTextColor(spec.textColor)
        messageView.setTextColor(spec.textColor)
        progressView.progressDrawable?.setTint(spec.accentColor)

        titleView.text = title ?: spec.defaultTitle
        // The title falls back to the style's default and is hidden when blank, for example when
        // the caller passes "".
        titleView.visibility = if (titleView.text.isNullOrBlank()) View.GONE else View.VISIBLE
        messageView.text = message

        return toastView
    }

    private data class StyleSpec(
        @ColorInt val backgroundColor: Int,
        @ColorInt val strokeColor: Int,
        @ColorInt val textColor: Int,
        @ColorInt val accentColor: Int,
        @DrawableRes val iconRes: Int,
        val defaultTitle: String
    )

    /**
     * Colors are resolved against the given activity on every call, so a new spec is built for
     * each toast.
     */
    private fun styleSpec(activity: Activity, style: ToastStyle): StyleSpec = when (style) {
        ToastStyle.Success -> StyleSpec(
            backgroundColor = ContextCompat.getColor(activity, R.color.toast_success_bg),
            strokeColor = ContextCompat.getColor(activity, R.color.toast_success_stroke),
            textColor = ContextCompat.getColor(activity, R.color.toast_success_text),
            accentColor = ContextCompat.getColor(activity, R.color.toast_success_accent),
            iconRes = R.drawable.ic_toast_success,
            defaultTitle = activity.getString(R.string.toast_title_success)
        )
        ToastStyle.Info -> StyleSpec(
            backgroundColor = ContextCompat.getColor(activity, R.color.toast_info_bg),
            strokeColor = ContextCompat.getColor(activity, R.color.toast_info_stroke),
            textColor = ContextCompat.getColor(activity, R.color.toast_info_text),
            accentColor = ContextCompat.getColor(activity, R.color.toast_info_accent),
            iconRes = R.drawable.ic_toast_info,
            defaultTitle = activity.getString(R.string.toast_title_info)
        )
        ToastStyle.Warning -> StyleSpec(
            backgroundColor = ContextCompat.getColor(activity, R.color.toast_warning_bg),
            strokeColor = ContextCompat.getColor(activity, R.color.toast_warning_stroke),
            textColor = ContextCompat.getColor(activity, R.color.toast_warning_text),
            accentColor = ContextCompat.getColor(activity, R.color.toast_warning_accent),
            iconRes = R.drawable.ic_toast_warning,
            defaultTitle = activity.getString(R.string.toast_title_warning)
        )
        ToastStyle.Error -> StyleSpec(
            backgroundColor = ContextCompat.getColor(activity, R.color.toast_error_bg),
            strokeColor = ContextCompat.getColor(activity, R.color.toast_error_stroke),
            textColor = ContextCompat.getColor(activity, R.color.toast_error_text),
            accentColor = ContextCompat.getColor(activity, R.color.toast_error_accent),
            iconRes = R.drawable.ic_toast_error,
            defaultTitle = activity.getString(R.string.toast_title_error)
        )
    }

    private fun startProgress(toastView: View, durationMs: Long) {
        // Without a progress bar in the layout, no animator is started and progressAnimator keeps
        // its previous value.
        val progressView = toastView.findViewById<ProgressBar>(R.id.toastProgress) ?: return
        progressView.max = PROGRESS_MAX
        progressView.progress = PROGRESS_MAX
        progressAnimator?.cancel()
        // The property is animated by name through the bar's progress setter; the decelerate curve
        // drains it fast at first and slowly near the end.
        progressAnimator = ObjectAnimator.ofInt(progressView, "progress", PROGRESS_MAX, 0).apply {
            duration = durationMs
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    /**
     * The card starts transparent and shifted up by the full slide offset, then settles into
     * place.
     */
    private fun animateIn(toastView: View, slideOffsetPx: Float) {
        toastView.alpha = 0f
        toastView.translationY = -slideOffsetPx
        toastView.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(FADE_IN_MS)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private fun animateOut(toastView: View, slideOffsetPx: Float, onEnd: () -> Unit) {
        toastView.animate()
            .alpha(0f)
            .translationY(-slideOffsetPx * SLIDE_OUT_FACTOR)
            .setDuration(FADE_OUT_MS)
            .withEndAction(onEnd)
            .start()
    }

    private fun removeToast(overlay: FrameLayout, toastView: View) {
        progressAnimator?.cancel()
        progressAnimator = null
        overlay.removeView(toastView)
        // The overlay is detached once empty; the next show rebuilds it through ensureOverlay.
        if (overlay.childCount == 0) {
            (overlay.parent as? ViewGroup)?.removeView(overlay)
        }
        // The identity check keeps the removal of an older card from clearing the state of a newer
        // one.
        if (currentToast?.get() === toastView) {
            currentToast = null
            currentOverlay = null
            currentActivity = null
        }
    }
}
