package com.sysanex.driverapp.audio

/**
 * current 0 with max above 0 is the muted state that PassengerAddedSoundPlayer boosts.
 */
data class MusicVolumeSnapshot(val current: Int, val max: Int) {
    /** True when the music stream can produce audible output (non-muted, non-zero max). */
    val isEnabled: Boolean get() = current > 0 && max > 0
}
