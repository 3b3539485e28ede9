package com.sysanex.driverapp.ui.common

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.material.appbar.MaterialToolbar
import com.sysanex.driverapp.R

/**
 * Toolbar padrão do motorista: logo à esquerda e fundo da marca.
 */
object DriverBrandToolbar {

    /**
     * @param titleRes recurso de título. Ignorado se [title] for usado.
     * @param title título explícito; tem prioridade sobre [titleRes].
     * @param showBack exibe seta de voltar à esquerda do logo.
     * @param showLogo se false, não exibe o logo horizontal.
     * @param onBack ação ao clicar voltar; se null, [onBackPressed][android.app.Activity.onBackPressedDispatcher].
     */
    fun apply(
        activity: AppCompatActivity,
        toolbar: MaterialToolbar,
        titleRes: Int? = null,
        title: CharSequence? = null,
        showBack: Boolean = false,
        showLogo: Boolean = true,
        onBack: (() -> Unit)? = null
    ) {
        toolbar.setBackgroundResource(R.drawable.driver_nav_background)
        if (showLogo) {
            toolbar.setLogo(R.drawable.logo_horizontal)
        } else {
            toolbar.logo = null
        }
        toolbar.setTitleTextColor(
            ContextCompat.getColor(activity, android.R.color.white)
        )
        toolbar.setSubtitleTextColor(
            ContextCompat.getColor(activity, android.R.color.white)
        )
        // An explicit title wins over titleRes. With neither, the title is cleared instead of
        // keeping the previous one.
        if (title != null) {
            toolbar.title = title
        } else if (titleRes != null) {
            toolbar.setTitle(titleRes)
        } else {
            toolbar.title = ""
        }
        if (showBack) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.navigationIcon?.let {
                // The back arrow is tinted white to match the title on the brand background.
                DrawableCompat.setTint(it, ContextCompat.getColor(activity, android.R.color.white))
            }
            toolbar.setNavigationOnClickListener {
                if (onBack != null) {
                    onBack()
                } else {
                    // Without onBack, going through the dispatcher lets registered back callbacks
                    // run before the default back.
                    activity.onBackPressedDispatcher.onBackPressed()
                }
            }
        } else {
            toolbar.navigationIcon = null
        }
    }

    /**
     * Instala o toolbar como [androidx.appcompat.app.ActionBar] (página sem mapa).
     */
    fun applyAsActionBar(
        activity: AppCompatActivity,
        toolbar: MaterialToolbar,
        title: CharSequence? = null,
        showBack: Boolean = false,
        showLogo: Boolean = true,
        onBack: (() -> Unit)? = null
    ) {
        // Installed first: setSupportActionBar replaces the navigation click listener, so the back
        // action set by apply must come after it. titleRes is not passed, so only title sets the
        // bar text.
        activity.setSupportActionBar(toolbar)
        apply(activity, toolbar, title = title, showBack = showBack, showLogo = showLogo, onBack = onBack)
        activity.supportActionBar?.apply {
            setDisplayShowTitleEnabled(true)
            // setSupportActionBar can replace the toolbar title with the activity's own. The title
            // is set again after it for that reason.
            this.title = title
        }
    }
}
