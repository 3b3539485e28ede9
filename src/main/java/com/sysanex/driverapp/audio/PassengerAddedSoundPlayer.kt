/*
 * Plays the passenger-added clip one at a time per trip, making sure a muted music volume does not
 * silence it. play claims an atomic flag and raises the volume to a fraction of the maximum when
 * it reads as muted. It then logs the resulting level and hands the clip to RawSoundPlayback. The
 * completion and error callbacks restore the earlier volume if it was raised, clear the flag and
 * report to PassengerSoundTelemetry. Every play that gets past the flag must therefore end in one
 * of these callbacks before the next play can run.
 */
package com.sysanex.driverapp.audio

import android.content.Context
import com.sysanex.driverapp.R
import io.sentry.SentryLevel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Plays [R.raw.passenger_added] with telemetry, temporarily raising a muted volume.
 * Ignores overlapping triggers while a clip is already playing.
 */
class PassengerAddedSoundPlayer(
    private val volumeController: MusicVolumeController,
    private val playback: RawSoundPlayback,
    private val telemetry: PassengerSoundTelemetry,
    private val soundResId: Int = R.raw.passenger_added,
    private val mutedBoostFraction: Float = DEFAULT_MUTED_BOOST_FRACTION,
) {
    /**
     * Set while a clip is in flight; compareAndSet lets only one caller through when triggers
     * arrive together.
     */
    private val playing = AtomicBoolean(false)

    fun play(tripId: String) {
        if (!playing.compareAndSet(false, true)) {
            telemetry.log("passenger_added_sound skipped_overlap tripId=$tripId")
            return
        }

        val before = volumeController.read()
        var boosted = false
        // Boosting applies only when current is 0 or below and max is positive; with max 0 the
        // volume is left unchanged.
        if (!before.isEnabled && before.max > 0) {
            // For max 15 at the default 0.45, 6.75 truncates to 6; for max 1, 0.45 truncates to 0
            // and coerceAtLeast raises it to 1.
            val boost = (before.max * mutedBoostFraction).toInt().coerceAtLeast(1)
            volumeController.setVolume(boost)
            boosted = true
        }
        // Read again so the logs and reports show the level actually in effect, not the one
        // requested.
        val afterBoost = volumeController.read()
        telemetry.log(
            "passenger_added_sound preparing tripId=$tripId volume=${afterBoost.current}/${afterBoost.max} " +
                "soundEnabled=${afterBoost.isEnabled} boosted=$boosted",
        )

        playback.play(
            resId = soundResId,
            onStarted = {
                telemetry.log(
                    "passenger_added_sound started tripId=$tripId volume=${afterBoost.current}/${afterBoost.max}",
                )
                telemetry.report(
                    event = "passenger_added_sound_started",
                    tripId = tripId,
                    extras =
                        mapOf(
                            "volumeCurrent" to afterBoost.current,
                            "volumeMax" to afterBoost.max,
                            "soundEnabled" to afterBoost.isEnabled,
                            "playbackStarted" to true,
                            "volumeBoosted" to boosted,
                        ),
                    level = SentryLevel.INFO,
                )
            },
            onCompleted = {
                if (boosted) {
                    // Restores the value read before boosting, so a muted stream returns to muted
                    // after the clip.
                    volumeController.setVolume(before.current)
                }
                playing.set(false)
                telemetry.log("passenger_added_sound completed tripId=$tripId")
                telemetry.report(
                    event = "passenger_added_sound_completed",
                    tripId = tripId,
                    extras =
                        mapOf(
                            "volumeCurrent" to afterBoost.current,
                            "volumeMax" to afterBoost.max,
                            "playbackCompleted" to true,
                            "soundEnabled" to afterBoost.isEnabled,
                        ),
                    level = SentryLevel.INFO,
                )
            },
            onError = { error ->
                if (boosted) {
                    volumeController.setVolume(before.current)
                }
                playing.set(false)
                telemetry.log("passenger_added_sound error tripId=$tripId error=${error.message ?: error.javaClass.simpleName}")
                telemetry.report(
                    event = "passenger_added_sound_failed",
                    tripId = tripId,
                    extras =
                        mapOf(
                            "volumeCurrent" to afterBoost.current,
                            "volumeMax" to afterBoost.max,
                            "soundEnabled" to afterBoost.isEnabled,
                            "error" to (error.message ?: error.javaClass.simpleName),
                        ),
                    level = SentryLevel.WARNING,
                )
            },
        )
    }

    companion object {
        private const val DEFAULT_MUTED_BOOST_FRACTION = 0.45f

        /**
         * Builds a player wired to the Android volume controller, MediaPlayer playback and
         * logcat-and-Sentry telemetry, all on the application context so no Activity is held.
         */
        fun create(context: Context): PassengerAddedSoundPlayer {
            val appContext = context.applicationContext
            return PassengerAddedSoundPlayer(
                volumeController = AndroidMusicVolumeController(appContext),
                playback = MediaPlayerRawSoundPlayback(appContext),
                telemetry = LogAndSentryPassengerSoundTelemetry(),
            )
        }
    }
}
