package o

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.EditSummaryOldFragment
import android.view.View

/** The summary editor's buttons, by [index]: 0 back (as the back key), 1 done (the page's content saved). */
class ClickListener(private val fragment: EditSummaryOldFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> fragment.handleBackPress()
            1 -> AudioDetailViewModel.curRecordFileEntity.value?.let { entity ->
                fragment.binding.webView.evaluateJavascript("javascript:getContent()") {
                    fragment.viewModel.saveAiContent(pageSummary(it, entity))
                }
            }
        }
    }
}
