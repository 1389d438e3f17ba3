/*
 * Flips the saved local-transcription setting on each click and shows the new state on the clicked
 * switch.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.common.util.PreferencesUtil
import ai.albeto.android.albeto.component.AlbetoSwitchButton
import android.view.View

/** Turns local transcription on or off (the setting "local_transcription_switch") and shows it. */
class LocalTranscriptionClickListener(private val fragment: TranscriptionServiceFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The new value is the saved setting flipped, not the switch's shown state. The cast
        // requires this listener to be set on an AlbetoSwitchButton.
        val enabled = !PreferencesUtil.getInstance().getBoolean("local_transcription_switch")
        PreferencesUtil.getInstance().put("local_transcription_switch", enabled)
        (v as AlbetoSwitchButton).switchState = enabled
    }
}
