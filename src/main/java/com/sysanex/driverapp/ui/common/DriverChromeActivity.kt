/*
 * Base activity that hosts each screen inside a shared chrome layout made of a toolbar, a separate
 * back button and a content frame. onCreate inflates that layout and wires the back button to the
 * overridable onChromeBack. It also pads the content frame so the frame's top padding equals the
 * action bar height. Subclasses inflate their own binding into the frame with setChromeContent and
 * then configure the title, menu and trailing view. chromeBinding is only set in onCreate, so
 * every helper here must run after super.onCreate.
 */
package com.sysanex.driverapp.ui.common

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.sysanex.driverapp.R
import com.sysanex.driverapp.databinding.ActivityDriverChromeBinding

/**
 * Base para telas do motorista com barra de título, botão voltar e um FrameLayout de conteúdo.
 */
abstract class DriverChromeActivity : DriverActivity() {

    protected lateinit var chromeBinding: ActivityDriverChromeBinding
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chromeBinding = ActivityDriverChromeBinding.inflate(layoutInflater)
        setContentView(chromeBinding.root)
        chromeBinding.btnChromeBack.setOnClickListener { onChromeBack() }
        setChromeContentStyle(ChromeContentStyle.Padded)
    }

    protected fun showChromeLoading(message: CharSequence? = null) {
        showLoading(message)
    }

    protected fun hideChromeLoading() {
        hideLoading()
    }

    /**
     * The binding is attached directly to the content frame, and nothing is removed first, so
     * calling this twice stacks two layouts in the frame.
     */
    protected fun <T : ViewBinding> setChromeContent(inflate: (LayoutInflater, ViewGroup, Boolean) -> T): T =
        chromeBinding.chromeContent.let { parent ->
            inflate(layoutInflater, parent, true)
        }

    /** Pode ser sobrescrito para interceptar o voltar. */
    protected open fun onChromeBack() {
        // Going through the dispatcher lets any registered back callbacks run before the activity
        // finishes.
        onBackPressedDispatcher.onBackPressed()
    }

    protected fun setChromeTitle(@StringRes titleRes: Int) {
        setChromeTitle(getString(titleRes))
    }

    /** [title] nulo ou vazio oculta a barra. */
    protected fun setChromeTitle(title: CharSequence?) {
        val bar = chromeBinding.toolbar
        // Only null or "" hide the bar; a blank string such as " " still shows it.
        val showBar = !title.isNullOrEmpty()
        bar.visibility = if (showBar) View.VISIBLE else View.GONE
        if (showBar) {
            bar.setBackgroundResource(R.drawable.bg_chrome_title_bar)
            bar.title = title
            bar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white))
            // The title starts past an area one action bar wide plus a gap. For example, 56 dp at
            // density 2.0 gives 112 px plus the gap dimension.
            val titleStart = chromeActionBarSizePx() +
                resources.getDimensionPixelSize(R.dimen.chrome_title_start_gap)
            bar.setPaddingRelative(
                titleStart,
                bar.paddingTop,
                bar.paddingEnd,
                bar.paddingBottom
            )
        } else {
            // Both the drawable and the colour are cleared so no background is left.
            bar.background = null
            bar.setBackgroundColor(0)
            bar.title = ""
            // Hiding the bar also drops its menu and trailing view, so they must be set up again
            // after a later title is set.
            bar.menu.clear()
            clearChromeTrailingView()
            bar.setPaddingRelative(
                chromeActionBarSizePx(),
                bar.paddingTop,
                bar.paddingEnd,
                bar.paddingBottom
            )
        }
    }

    /** Ação à direita da barra; null apenas remove a atual. */
    protected fun setChromeTrailingView(view: View?) {
        // Clearing first keeps at most one tagged trailing view in the bar.
        clearChromeTrailingView()
        if (view == null) return
        view.tag = TRAILING_VIEW_TAG
        val endPad = resources.getDimensionPixelSize(R.dimen.chrome_trailing_end_padding)
        val lp = Toolbar.LayoutParams(
            Toolbar.LayoutParams.WRAP_CONTENT,
            Toolbar.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL
        ).apply {
            marginEnd = endPad
        }
        chromeBinding.toolbar.addView(view, lp)
    }

    protected fun clearChromeTrailingView() {
        val bar = chromeBinding.toolbar
        // findViewWithTag returns the first view in the toolbar tree carrying the tag, or null if
        // there is none.
        bar.findViewWithTag<View>(TRAILING_VIEW_TAG)?.let(bar::removeView)
    }

    protected fun setChromeContentStyle(style: ChromeContentStyle) {
        // In both styles the top padding equals the action bar height; Full only removes the side
        // and bottom padding.
        val topPx = chromeActionBarSizePx()
        val horizontalPx = when (style) {
            ChromeContentStyle.Full -> 0
            ChromeContentStyle.Padded -> resources.getDimensionPixelSize(R.dimen.chrome_content_horizontal)
        }
        val bottomPx = when (style) {
            ChromeContentStyle.Full -> 0
            ChromeContentStyle.Padded -> resources.getDimensionPixelSize(R.dimen.chrome_content_bottom)
        }
        chromeBinding.chromeContent.setPadding(horizontalPx, topPx, horizontalPx, bottomPx)
    }

    private fun chromeActionBarSizePx(): Int {
        val typed = TypedValue()
        // The theme's actionBarSize is used when it resolves. Otherwise the fallback is 56 dp
        // times the density; at density 2.625 that is 147 px.
        return if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, typed, true)) {
            TypedValue.complexToDimensionPixelSize(typed.data, resources.displayMetrics)
        } else {
            (DEFAULT_ACTION_BAR_DP * resources.displayMetrics.density).toInt()
        }
    }

    /** Menu de overflow na barra de chrome (ícones em branco). */
    protected fun setupChromeMenu(@MenuRes menuRes: Int, onItem: (MenuItem) -> Boolean) {
        val bar = chromeBinding.toolbar
        // Clearing first stops repeated calls from duplicating the menu items.
        bar.menu.clear()
        bar.inflateMenu(menuRes)
        bar.overflowIcon?.setTint(ContextCompat.getColor(this, android.R.color.white))
        for (i in 0 until bar.menu.size()) {
            // Each icon is mutated before tinting so the white tint stays on this menu's copy of
            // the drawable.
            bar.menu.getItem(i).icon?.mutate()?.setTint(ContextCompat.getColor(this, android.R.color.white))
        }
        bar.setOnMenuItemClickListener(onItem)
    }

    companion object {
        private const val DEFAULT_ACTION_BAR_DP = 56
        private const val TRAILING_VIEW_TAG = "chrome_trailing"
    }
}
