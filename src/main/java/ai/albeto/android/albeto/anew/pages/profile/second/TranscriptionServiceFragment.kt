/*
 * Shows the transcription settings screen, setting the local transcription switch from a stored
 * preference and attaching a click listener that receives this fragment.
 */
package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Bundle
import android.view.View

class TranscriptionServiceFragment :
    ai.albeto.android.albeto.base.ui.BaseFragment<ai.albeto.android.albeto.databinding.TranscriptionServiceBinding>(ai.albeto.android.albeto.databinding.TranscriptionServiceBinding::inflate) {

    companion object {
        const val DEFAULT_VALUE = 0
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the boolean from PreferencesUtil's shared instance each time the view is created,
        // so the switch reflects the stored value.
        binding!!.localTranscription.switchState = PreferencesUtil.getInstance().getBoolean("local_transcription_switch")
        binding!!.localTranscription.setOnClickListener(LocalTranscriptionClickListener(this@TranscriptionServiceFragment))


    }
}
