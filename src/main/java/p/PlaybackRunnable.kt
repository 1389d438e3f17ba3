package p

import ai.albeto.android.albeto.anew.player.AudioPlayUtils

/** The playback task that PlayAudioManager hands its executor: plays from the player's resume position. */
class PlaybackRunnable(private val player: AudioPlayUtils) : Runnable {
    override fun run() {
        player.play()
    }
}
