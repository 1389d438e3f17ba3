/*
 * Keeps one lazily created manager that holds the system AudioManager, a list of focus callbacks
 * and a focus-change listener built with this manager, and pauses every registered callback on
 * request.
 */
package ai.albeto.android.albeto.util.audioFocus

import android.content.Context
import android.media.AudioManager
import focus.AudioFocusCallback
import focus.AudioFocusChangeListener
import service.SystemServices

class AudioFocusManager {

    var audioManager: AudioManager =
        SystemServices.get(
            Context.AUDIO_SERVICE,
            "null cannot be cast to non-null type android.media.AudioManager"
        ) as AudioManager
    val listeners = mutableListOf<AudioFocusCallback>()
    val focusChangeListener: AudioManager.OnAudioFocusChangeListener = AudioFocusChangeListener(this)

    companion object {
        // The manager is built on the first read of instance.value, not when the class loads.
        val instance: Lazy<AudioFocusManager> = lazy { AudioFocusManager() }
    }

    /**
     * Calls onPause on each callback in list order, and does nothing when the list is empty.
     */
    fun notifyListeners() {
        if (listeners.isNotEmpty()) {
            listeners.forEach { it.onPause() }
        }
    }

}
