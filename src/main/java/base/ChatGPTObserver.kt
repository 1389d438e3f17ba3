package base

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.database.recordfile.TranscriptionState
import ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt.ChatGPTFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.chatgpt.setTranscriptionCloudFinishTooShort
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import home.HomeStatusLiveData
import kotlinx.coroutines.launch
import views.gone
import views.visible

/**
 * The summary page's observers of the record, by [index]: 0 which view shows (the summary, its
 * generation, a failure with retry, or why there is none), 1 the summary into the loaded page.
 */
class ChatGPTObserver(private val fragment: ChatGPTFragment, private val index: Int) : Observer<RecordFileEntity?> {

    override fun onChanged(value: RecordFileEntity?) {
        val entity = value ?: return
        if (fragment.view == null) return
        val binding = fragment.binding
        when (index) {
            0 -> {
                val state = entity.transcriptionState
                binding.tryAgainBtn.gone()
                binding.cancelBtn.gone()
                binding.summaryTip.gone()
                binding.webView.gone()
                when {
                    state == TranscriptionState.CLOUD_SUMMARY.value -> {
                        binding.summaryTip.setText(R.string.Generating_Summary)
                        binding.summaryTip.visible()
                        binding.cancelBtn.visible()
                    }

                    entity.summary.isNotBlank() -> binding.webView.visible()
                    state == TranscriptionState.CLOUD_SUMMARY_FAIL.value -> {
                        binding.summaryTip.text = entity.summaryErrorTip.ifBlank { fragment.getString(R.string.Unable_to_generate_summary) }
                        binding.summaryTip.visible()
                        binding.tryAgainBtn.visible()
                    }

                    else -> {
                        // No summary: too short (kept as finished from now on), or none made yet.
                        binding.summaryTip.text = if (state == TranscriptionState.CLOUD_FINISH_TOO_SHORT.value) {
                            fragment.lifecycleScope.launch { setTranscriptionCloudFinishTooShort(entity) }
                            fragment.getString(R.string.detail_summary_too_short)
                        } else {
                            fragment.getString(R.string.detail_no_summary)
                        }
                        binding.summaryTip.visible()
                        if (entity.transcription.isNotEmpty()) binding.tryAgainBtn.visible()
                    }
                }
            }

            1 -> binding.webView.evaluateJavascript(
                "javascript:setContent({data:\"${HomeStatusLiveData.formatSummary(entity.summary, entity.sessionId)}\"})", null
            )
        }
    }
}
