/*
 * Plays one raw sound resource through a MediaPlayer and reports its lifecycle through three
 * callbacks. Setup and a synchronous prepare run inside runCatching, and a failure there releases
 * any player already created before calling onError. On success, the completion and error
 * listeners each release the player before calling back. Both are installed before start, so no
 * event is missed.
 */
package com.sysanex.driverapp.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

/** Plays a bundled raw resource id using [MediaPlayer] on [AudioAttributes.USAGE_NOTIFICATION_EVENT]. */
class MediaPlayerRawSoundPlayback(
    private val context: Context,
) : RawSoundPlayback {
    override fun play(
        resId: Int,
        onStarted: () -> Unit,
        onCompleted: () -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // Kept outside, so a player whose setup fails is still released.
        var created: MediaPlayer? = null
        // runCatching catches any Throwable from construction through setVolume, so a missing
        // resource or a bad data source ends in onError.
        runCatching {
            MediaPlayer().also { created = it }.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                )
                // The descriptor can be closed once setDataSource returns, or fails.
                context.resources.openRawResourceFd(resId).use { afd ->
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }
                prepare()
                setVolume(1f, 1f)
            }
        }.fold(
            onSuccess = { player ->
                player.setOnCompletionListener {
                    it.release()
                    onCompleted()
                }
                player.setOnErrorListener { mp, what, extra ->
                    mp.release()
                    onError(IllegalStateException("MediaPlayer error what=$what extra=$extra"))
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener for a player already released.
                    true
                }
                try {
                    player.start()
                    onStarted()
                } catch (e: IllegalStateException) {
                    // If start throws, neither listener will fire, so the player is released and
                    // onError is called here.
                    player.release()
                    onError(e)
                }
            },
            onFailure = {
                created?.release()
                onError(it)
            },
        )
    }
}
