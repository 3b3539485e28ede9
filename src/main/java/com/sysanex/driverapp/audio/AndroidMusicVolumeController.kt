package com.sysanex.driverapp.audio

import android.content.Context
import android.media.AudioManager

/** Reads and sets the music stream volume through [AudioManager]. */
class AndroidMusicVolumeController(
    context: Context,
) : MusicVolumeController {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun read(): MusicVolumeSnapshot =
        MusicVolumeSnapshot(
            current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
            max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
        )

    override fun setVolume(volume: Int) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }
}
