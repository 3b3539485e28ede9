/*
 * Creates Material alert dialog builders with the driver dialog theme overlay; callers add content
 * and buttons and then show the dialog.
 */
package com.sysanex.driverapp.ui.common

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.sysanex.driverapp.R

/**
 * Cria diálogos com o tema do motorista.
 */
object DriverDialogHelper {

    fun alertBuilder(context: Context): MaterialAlertDialogBuilder =
        MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_DriverDialog)
}
