package focus

import ai.albeto.android.albeto.util.audioFocus.AudioFocusManager
import android.media.AudioManager

/** Pauses the app's playback (through the manager's callbacks) when another app takes the audio focus. */
class AudioFocusChangeListener(private val manager: AudioFocusManager) : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            manager.notifyListeners()
        }
    }
}
