/*
 * Handles throttled clicks on the detail screen; both cases need a current record and do nothing
 * without one. Case 0 rebuilds the export dialog's items from what the record holds on every
 * click, wires the choices, and shows the dialog if it is hidden.
 */
package ui

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.components.ExportDialog
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailFragment
import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.ExportChooseListener
import io.reactivex.rxjava3.functions.Consumer

/**
 * The detail screen's throttled clicks, by [index]: 0 "more" (what to export, or share), 1 the
 * title (rename and tag in the edit-info screen).
 */
class ClickConsumer(private val fragment: AudioDetailFragment, private val index: Int) : Consumer<Unit> {

    override fun accept(t: Unit) {
        val entity = AudioDetailViewModel.curRecordFileEntity.value ?: return
        when (index) {
            0 -> fragment.exportDialog.apply {
                // Share and audio are always listed; transcription needs segments, summary needs a
                // non-blank summary, and mindmap also needs isExporting.
                val items = mutableListOf(ExportDialog.ExportItemData("share", R.string.detail_share))
                items += ExportDialog.ExportItemData("audio", R.string.detail_audio)
                if (entity.transcription.isNotEmpty()) items += ExportDialog.ExportItemData("transcription", R.string.detail_transcription)
                if (entity.summary.isNotBlank()) items += ExportDialog.ExportItemData("summary", R.string.detail_summary)
                if (entity.summary.isNotBlank() && AudioDetailViewModel.isExporting) {
                    items += ExportDialog.ExportItemData("mindmap", R.string.detail_mindmap)
                }
                populateItems(items)
                val choose = ExportChooseListener(fragment)
                // Share is handled here; every other choice goes to ExportChooseListener.
                setItemClickListener { item -> if (item.id == "share") fragment.showShareSheet() else choose(item) }
                // The isShowing check avoids calling show() on a dialog that is already visible
                // when clicks repeat.
                if (!isShowing) show()
            }

            1 -> fragment.openEditInfo()

        }
    }
}
