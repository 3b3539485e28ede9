package com.sysanex.driverapp.ui.common

/** Content layout style for the driver chrome. */
enum class ChromeContentStyle {
    /** Content flush against the edges. */
    Full,
    /** Content with padding around it. */
    Padded,
}
