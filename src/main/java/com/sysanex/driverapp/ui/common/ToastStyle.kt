package com.sysanex.driverapp.ui.common

/**
 * Semantic toast styles: success, info, warning, and error.
 */
enum class ToastStyle { Success, Info, Warning, Error }
