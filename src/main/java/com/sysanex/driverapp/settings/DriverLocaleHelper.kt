/*
 * Maps language tags to flag strings and Android locale tags, and applies the choice app-wide
 * through AppCompatDelegate. applyStoredLocale reads the saved preference from AppSettings, falls
 * back to LOCALE_EN when blank, then passes it to setAppLocale. Input is trimmed and lowercased
 * before matching, and unmatched tags take the else branch.
 */
package com.sysanex.driverapp.settings

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.sysanex.driverapp.AppSettings

/**
 * Sofőr app nyelvválasztás.
 */
object DriverLocaleHelper {
    const val LOCALE_EN = ""
    const val LOCALE_TL = ""
    const val LOCALE_CEB = ""
    const val LOCALE_PL = ""
    const val LOCALE_WAR = ""

    fun flagFor(localeTag: String): String =
        when (localeTag.trim().lowercase()) {
            "tl" -> ""
            "pl" -> ""
            "ceb" -> ""
            "war" -> ""
            else -> ""
        }

    /**
     * Nyelvi tag → Android LocaleList.
     */
    fun setAppLocale(localeTag: String) {
        // Branches compare against the constants after lowercasing, so a constant containing
        // uppercase letters would never match.
        val androidTag =
            when (localeTag.trim().lowercase()) {
                LOCALE_EN -> ""
                LOCALE_TL -> ""
                LOCALE_CEB -> ""
                LOCALE_PL -> ""
                LOCALE_WAR -> ""
                else -> ""
            }
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(androidTag))
    }

    /** A tárolt nyelvi beállítás alkalmazása. */
    fun applyStoredLocale(context: Context) {
        // A blank stored value is replaced before lookup, so an unset preference still applies a
        // locale.
        val stored = AppSettings.getPreferredLocale(context).ifBlank { LOCALE_EN }
        setAppLocale(stored)
    }
}
