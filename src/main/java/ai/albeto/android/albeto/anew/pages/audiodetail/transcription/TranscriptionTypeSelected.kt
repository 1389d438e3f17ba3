/*
 * Handles a chosen pair of string and ChatLLMType by starting a transcription of the current
 * record file on the fragment's view model, passing needReTrans through unchanged.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import logging.AppLog

class TranscriptionTypeSelected(
    private val fragment: TranscriptionFragment,
    private val needReTrans: Boolean
) :
    (Pair<String, FileBean.ChatLLMType>) -> Unit {
    override fun invoke(type: Pair<String, FileBean.ChatLLMType>) {
        AppLog.d("选择了 lan:[${type.first}] type:[${type.second}]")

        fragment.viewModel.launchIo(
            TranscriptionViewModel.StartTranscription(
                AudioDetailViewModel.curRecordFileEntity.value ?: return,
                type.second,
                type.first,
                needReTrans
            )::run
        )
    }
}
