/*
 * Handles a choice in the first-level export dialog. For summary, transcription and mind map it
 * refills the fragment's shared export dialog with format options and installs the matching
 * second-level listener. For audio it logs an analytics event and asks the view model to export.
 */
package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.components.ExportDialog
import analytics.Analytics
import android.os.Bundle
import bundle.BundleBuilder

internal class ExportChooseListener(private val fragment: AudioDetailFragment) : (ExportDialog.ExportItemData) -> Unit {
    override fun invoke(itemData: ExportDialog.ExportItemData) {
        // An id not listed here does nothing.
        when (itemData.id) {
            "summary" -> showExportSummaryDialog(fragment)
            "transcription" -> showExportTranscriptionDialog(fragment)
            "audio" -> exportAudio(fragment)
            "mindmap" -> showExportMindmapDialog(fragment)
        }
    }

    private fun showExportSummaryDialog(fragment: AudioDetailFragment) {
        // The same dialog instance is reused, so its items and click listener are replaced in
        // place. The next tap in it goes to SummaryExportItemListener rather than back to this
        // class.
        fragment.exportDialog.apply {
            populateItems(
                listOf(
                    ExportDialog.ExportItemData("source", R.string.Source_text),
                    ExportDialog.ExportItemData("text", R.string.Plain_text),
                    ExportDialog.ExportItemData("markdown", R.string.Markdown)
                )
            )
            setItemClickListener(SummaryExportItemListener(fragment))
            // The dialog may still be open from the first-level choice, so show() is called only
            // when it is not already showing.
            if (!isShowing) {
                show()
            }
        }
    }

    private fun showExportTranscriptionDialog(fragment: AudioDetailFragment) {
        fragment.exportDialog.apply {
            populateItems(
                listOf(
                    ExportDialog.ExportItemData("source", R.string.Source_text),
                    ExportDialog.ExportItemData("text", R.string.Plain_text),
                    ExportDialog.ExportItemData("markdown", R.string.Markdown),
                )
            )
            setItemClickListener(TranscriptionExportListener(fragment))
            if (!isShowing) {
                show()
            }
        }
    }

    private fun showExportMindmapDialog(fragment: AudioDetailFragment) {
        // A mind map offers two formats, image and markdown, instead of the three text formats
        // offered above.
        fragment.exportDialog.apply {
            populateItems(
                listOf(
                    ExportDialog.ExportItemData("image", R.string.Image_jpg),
                    ExportDialog.ExportItemData("markdown", R.string.Markdown),
                )
            )

            setItemClickListener(MindmapExportListener(fragment))
            if (!isShowing) {
                show()
            }
        }
    }

    private fun exportAudio(fragment: AudioDetailFragment) {
        // The event is logged before the export call, so it is recorded whatever that call then
        // does.
        Analytics.firebaseAnalytics.logEvent("export_recording", BundleBuilder(7).bundle as Bundle)
        fragment.viewModel.exportAudio()
    }
}
