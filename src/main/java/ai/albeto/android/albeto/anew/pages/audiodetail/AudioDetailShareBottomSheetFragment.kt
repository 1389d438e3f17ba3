/*
 * Shows the audio-detail share options in a bottom sheet. The AppBottomSheet style is applied
 * before the dialog exists, and the sheet container's default background is cleared. Three views
 * each get their own ShareOptionClickListener, built from this fragment and a distinct index (0, 1
 * or 2).
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment
import databinding.FragmentAudioDetailShareBinding
import listener.ShareOptionClickListener

class AudioDetailShareBottomSheetFragment :
    BaseBottomSheetFragment<FragmentAudioDetailShareBinding>(
        FragmentAudioDetailShareBinding::inflate
    ) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built, or the dialog will not
        // use it.
        setStyle(DEFAULT_STYLE, R.style.AppBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe calls skip this step when there is no dialog or window, and findViewById
        // returns null when the sheet container is absent.
        dialog?.window?.run {
            val bottomSheetView: FrameLayout? = findViewById(R.id.design_bottom_sheet)
            bottomSheetView?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        binding.apply {
            exportAudio.setOnClickListener(ShareOptionClickListener(this@AudioDetailShareBottomSheetFragment, 0))
            guidelineCenter.setOnClickListener(ShareOptionClickListener(this@AudioDetailShareBottomSheetFragment, 1))
            cancelBtn.setOnClickListener(ShareOptionClickListener(this@AudioDetailShareBottomSheetFragment, 2))
        }
    }

    companion object {
        private const val DEFAULT_STYLE = 0
    }
}
