/*
 * Shows a bottom sheet where the user picks which parts of a recording to share: summary, mind
 * map, transcription and audio. When the view is created, all four types start selected. Options
 * are then hidden and dropped when the record has no content for them, or when
 * `AudioDetailViewModel.isExporting` is false (mind map only). Taps toggle entries in
 * `selectedShareTypes`, and each toggle refreshes the count label and the next button. Next
 * dismisses the sheet and hands the fragment's own set to `onShareTypesChosen`, so the caller must
 * set `recordFile` and the callback before the view is created.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.databinding.FragmentBottomSheetChooseShareBinding
import analytics.Analytics
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import ai.albeto.android.albeto.base.ui.BaseBottomSheetFragment
import views.gone
import logging.AppLog
import bundle.BundleBuilder

class ChooseShareBottomSheetFragment :
    BaseBottomSheetFragment<FragmentBottomSheetChooseShareBinding>(
        FragmentBottomSheetChooseShareBinding::inflate
    ) {

    companion object {
        const val STYLE_NORMAL = 0
    }

    /**
     * Read only once, in `onViewCreated`; if it is still null then, all four options stay visible
     * and selected.
     */
    var recordFile: RecordFileEntity? = null
    /**
     * Called only from the next button, after the sheet has been dismissed, with the live
     * `selectedShareTypes` set.
     */
    var onShareTypesChosen: ((Set<String>) -> Unit)? = null
    /**
     * Holds the chosen share keys; because it is a set, adding a key that is already present
     * changes nothing.
     */
    val selectedShareTypes = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheet)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Let the sheet's own rounded background show through
        dialog?.window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            ?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Start with every type selected, then remove the ones this record cannot provide.
        selectedShareTypes.add("SHARE_SUMMARY")
        selectedShareTypes.add("SHARE_MINDMAP")
        selectedShareTypes.add("SHARE_TRANSCRIPTION")
        selectedShareTypes.add("SHARE_AUDIO")
        recordFile?.let {
            binding.audioTitle.text = it.fileName
            if (it.transcription.isNullOrEmpty()) {
                binding.transcription.gone()
                selectedShareTypes.remove("SHARE_TRANSCRIPTION")
            }
            // An empty or null summary removes both the summary and the mind map options.
            if (it.summary.isNullOrEmpty()) {
                binding.summary.gone()
                binding.mindmap.gone()
                selectedShareTypes.remove("SHARE_SUMMARY")
                selectedShareTypes.remove("SHARE_MINDMAP")
            }
            // The mind map is offered only while exporting, so a record with a summary and a
            // transcription but no export running starts with three selections.
            if (!AudioDetailViewModel.isExporting) {
                binding.mindmap.gone()
                selectedShareTypes.remove("SHARE_MINDMAP")
            }
        }
        // Only selected entries get an icon set here, which brings the icons in line with the set
        // after the removals above.
        if (selectedShareTypes.contains("SHARE_SUMMARY")) {
            binding.summarySelected.setSelectedIcon()
        }
        if (selectedShareTypes.contains("SHARE_MINDMAP")) {
            binding.mindmapSelected.setSelectedIcon()
        }
        if (selectedShareTypes.contains("SHARE_TRANSCRIPTION")) {
            binding.transcriptionSelected.setSelectedIcon()
        }
        if (selectedShareTypes.contains("SHARE_AUDIO")) {
            binding.audioSelected.setSelectedIcon()
        }
        AppLog.d("shareTypes:[$selectedShareTypes] [${selectedShareTypes.size}]")
        updateSelectionState()
        binding.close.setOnClickListener {
            dismiss()
        }
        binding.nextBtn.setOnClickListener {
            // The sheet is dismissed first, then the callback runs with the final selection.
            dismiss()
            onShareTypesChosen?.invoke(selectedShareTypes)
        }
        binding.audio.setOnClickListener {
            // `remove` returns false when the key is absent, so this single call both tests and
            // clears it: an absent key is added and marked selected, a present key ends up removed
            // and marked unselected.
            if (!selectedShareTypes.remove("SHARE_AUDIO")) {
                selectedShareTypes.add("SHARE_AUDIO")
                binding.audioSelected.setSelectedIcon()
            } else {
                binding.audioSelected.setUnselectedIcon()
            }
            updateSelectionState()
        }
        binding.transcription.setOnClickListener {
            if (!selectedShareTypes.remove("SHARE_TRANSCRIPTION")) {
                selectedShareTypes.add("SHARE_TRANSCRIPTION")
                binding.transcriptionSelected.setSelectedIcon()
            } else {
                binding.transcriptionSelected.setUnselectedIcon()
            }
            updateSelectionState()
        }
        binding.summary.setOnClickListener {
            if (!selectedShareTypes.remove("SHARE_SUMMARY")) {
                selectedShareTypes.add("SHARE_SUMMARY")
                binding.summarySelected.setSelectedIcon()
            } else {
                binding.summarySelected.setUnselectedIcon()
            }
            updateSelectionState()
        }
        binding.mindmap.setOnClickListener {
            if (!selectedShareTypes.remove("SHARE_MINDMAP")) {
                selectedShareTypes.add("SHARE_MINDMAP")
                binding.mindmapSelected.setSelectedIcon()
            } else {
                binding.mindmapSelected.setUnselectedIcon()
            }
            updateSelectionState()
        }
        // Logs a "share" analytics event each time the sheet's view is created.
        Analytics.firebaseAnalytics.logEvent("share", BundleBuilder(7).bundle)
    }

    /**
     * Keeps the count label and next button in step with the set; deselecting everything shows 0
     * and disables next, so an empty selection can never be submitted.
     */
    fun updateSelectionState() {
        binding.selected.text =
            resources.getString(R.string.Selected, selectedShareTypes.size)
        if (selectedShareTypes.size > 0) {
            binding.nextBtn.enable()
        } else {
            binding.nextBtn.disable()
        }
    }
}
