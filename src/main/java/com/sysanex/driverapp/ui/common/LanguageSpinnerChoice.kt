/*
 * One language option: a locale tag and its display label.
 */
package com.sysanex.driverapp.ui.common

data class LanguageSpinnerChoice(val tag: String, val label: String)
