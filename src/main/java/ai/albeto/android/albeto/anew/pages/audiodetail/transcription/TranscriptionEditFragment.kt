/*
 * Shows the current record's transcription segments in an editable list, then either saves the
 * edits through the view model or requests a new transcription. onViewCreated wires the list and
 * observes loading and saved state from TranscriptionEditViewModel. It fills the adapter from
 * AudioDetailViewModel's current record. The screen closes when a save completes, when back is
 * pressed, or after a re-transcription event is posted. The segment matching the navigation
 * argument receives focus and the soft keyboard.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail.transcription

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.base.ui.BaseFragment
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import ai.albeto.android.albeto.databinding.FragmentTranscriptionEditBinding
import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.blankj.utilcode.util.NetworkUtils
import widget.SpacingItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLog
import dimens.dp

class TranscriptionEditFragment : BaseFragment<FragmentTranscriptionEditBinding>(FragmentTranscriptionEditBinding::inflate) {
    val viewModel by viewModels<TranscriptionEditViewModel>()

    val navArgs by navArgs<TranscriptionEditFragmentArgs>()

    val adapter = TranscriptionEditListAdapter()

    var tipsDialog: TipsOptionalButtonDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.list.adapter = adapter
        binding.list.addItemDecoration(SpacingItemDecoration(16.dp.toInt(), false, true))

        viewModel.loading.observe(viewLifecycleOwner) {
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }
        // Any emission of saved closes the screen, whatever its value.
        viewModel.saved.observe(viewLifecycleOwner) {
            navigateBack()
        }

        binding.back.setOnClickListener {
            navigateBack()
        }
        binding.okBtn.setOnClickListener {
            // Edits are read from the adapter's current items, so the save sends what the list
            // holds at click time.
            lifecycleScope.launch { viewModel.save(adapter.items) }
            Analytics.firebaseAnalytics.logEvent("edit_transcription_save", Bundle())
        }
        binding.reTranscriptionBtn.setOnClickListener {
            lifecycleScope.launch {
                // When offline, only the need-network event is posted and the screen stays open.
                // Otherwise RE_TRANSCRIPTION goes out on the event bus and the screen closes.
                if (!NetworkUtils.isConnected() && !NetworkUtils.isWifiConnected()) {//断网
                    FlowEventBus.post("TranscriptionViewModel-neednetwork", "")
                    return@launch
                }
                FlowEventBus.post("RE_TRANSCRIPTION", "")
                navigateBack()
            }
        }

        // The adapter's items are replaced only when the record has segments. An empty
        // transcription leaves the list as it was.
        AudioDetailViewModel.curRecordFileEntity.value?.let { recordFileEntity ->
            if (recordFileEntity.transcription.isNotEmpty()) {
                (binding.list.adapter as TranscriptionEditListAdapter).items = recordFileEntity.transcription.toMutableList()
            }
            // Every segment equal to transcriptionData schedules its own focus attempt, so
            // duplicates schedule several.
            for (i in 0 until recordFileEntity.transcription.size) {
                if (recordFileEntity.transcription[i] == navArgs.transcriptionData) {
                    AppLog.i("找到 [$i]")
                    // Posting and then waiting 500 ms gives the list time to lay out and bind
                    // rows. If the row is not bound (for example, off screen), the holder is null
                    // and nothing is focused.
                    binding.list.post {
                        lifecycleScope.launch {
                            delay(500)
                            val holder = binding.list.findViewHolderForAdapterPosition(i)
                            if (holder is TranscriptionEditListAdapter.ViewHolder) {// 手动弹出软键盘
                                holder.editText.requestFocus()

                                // Places the cursor at the end of the text, or at 0 when the text
                                // is null.
                                holder.editText.setSelection(holder.editText.text?.length ?: 0)

                                val imm = this@TranscriptionEditFragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                                imm.showSoftInput(holder.editText, InputMethodManager.SHOW_IMPLICIT)
                            }
                        }
                    }
                }
            }
        }

        Analytics.firebaseAnalytics.logEvent("edit_transcription", Bundle())
    }

    /**
     * Returns to the previous navigation destination.
     */
    fun navigateBack() {
        findNavController().navigateUp()
    }
}
