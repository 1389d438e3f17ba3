package ai.albeto.android.albeto.anew.player

/**
 * END comes from completion while in PLAY, or from stop(false).
 */
enum class PlayState {
    IDLE,
    PLAY,
    PAUSE,
    END
}
