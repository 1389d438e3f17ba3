/*
 * Playback states, each with an integer code.
 */
package ai.albeto.android.albeto.anew.player

enum class PlayState(val type: Int) {
    IDLE(0),
    PLAY(1),
    PAUSE(2),
    END(3)
}
