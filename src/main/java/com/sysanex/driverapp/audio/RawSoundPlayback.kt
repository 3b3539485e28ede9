/*
 * Plays a raw sound resource and reports start, completion or failure through callbacks.
 */
package com.sysanex.driverapp.audio

interface RawSoundPlayback {
    fun play(
        resId: Int,
        onStarted: () -> Unit,
        onCompleted: () -> Unit,
        onError: (Throwable) -> Unit
    )
}
