package o

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.SummaryEditor
import android.view.View
import com.blankj.utilcode.util.KeyboardUtils

/**
 * The summary editors' buttons, by [index]: 4 back (as the back key), 5 done (the page's content
 * saved); the toolbar (Vditor, Milkdown) calls the page's functions: 6–8 the headings 1–3, 9 bold,
 * 10 struck through, 11 italic, 12 a bulleted list, 0 a numbered list, 1 indented, 2 outdented,
 * 3 the keyboard closed.
 */
class ClickListener(private val fragment: SummaryEditor, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            4 -> fragment.handleBackPress()
            5 -> AudioDetailViewModel.curRecordFileEntity.value?.let { entity ->
                fragment.webView.evaluateJavascript("javascript:getContent()") {
                    fragment.viewModel.saveAiContent(pageSummary(it, entity))
                }
            }
            3 -> KeyboardUtils.hideSoftInput(fragment.webView)
            else -> fragment.webView.evaluateJavascript("javascript:${TOOLBAR[index]}", null)
        }
    }

    private companion object {
        val TOOLBAR = mapOf(
            6 to "heading(1)", 7 to "heading(2)", 8 to "heading(3)", 9 to "bold()", 10 to "strike()",
            11 to "italic()", 12 to "bulletList()", 0 to "orderedList()", 1 to "indent()", 2 to "outdent()"
        )
    }
}
