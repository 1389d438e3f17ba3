package ai.albeto.android.albeto.anew.pages.profile.second

import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Bundle
import android.view.View

class TranscriptionServiceFragment :
    ai.albeto.android.albeto.base.ui.BaseFragment<k1.TranscriptionServiceBinding>(k1.TranscriptionServiceBinding::inflate) {

    companion object {
        const val DEFAULT_VALUE = 0
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switch is set from the stored preference each time the view is created, so it
        // matches the saved value after recreation.
        binding!!.localTranscription.setSwitchState(PreferencesUtil.getInstance().getBoolean("local_transcription_switch"))
        binding!!.localTranscription.setOnClickListener(i.CellActionClickListener(this@TranscriptionServiceFragment))


    }
}
