package focus

/** Told when the app loses the audio focus, so playback pauses. */
fun interface AudioFocusCallback {
    fun onPause()
}
