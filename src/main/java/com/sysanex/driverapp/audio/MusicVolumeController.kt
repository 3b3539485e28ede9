/*
 * Abstracts reading the current and maximum music volume and setting it.
 */
package com.sysanex.driverapp.audio

interface MusicVolumeController {
    fun read(): MusicVolumeSnapshot

    fun setVolume(volume: Int)
}
