package ai.albeto.android.albeto.anew.pages.audiodetail.edit

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.component.dialog.TipsOptionalButtonDialog
import android.view.View
import android.webkit.WebView
import o.SummaryContentCallback

/**
 * A summary editor (the old one, Vditor, Milkdown: the setting DEFAULT_EDITOR_TYPE picks it) as its
 * buttons (o.ClickListener), observers and the unsaved-changes dialog use it.
 */
interface SummaryEditor {
    val viewModel: EditSummaryViewModel
    val webView: WebView
    val done: View
    val tipsOptionalButtonDialog: TipsOptionalButtonDialog

    fun popBackStack()

    /** Back: the page's text is read; changed, the unsaved-changes dialog asks (SummaryContentCallback). */
    fun handleBackPress() {
        val curRecordFileEntity = AudioDetailViewModel.curRecordFileEntity.value ?: return
        webView.evaluateJavascript("javascript:getContent()", SummaryContentCallback(curRecordFileEntity, this))
    }
}
