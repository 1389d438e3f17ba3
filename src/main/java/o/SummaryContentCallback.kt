package o

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.SummaryEditor
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.UnsavedPopBackAction
import ai.albeto.android.albeto.anew.pages.audiodetail.edit.UnsavedSaveAction
import android.webkit.ValueCallback
import home.HomeStatusLiveData
import org.json.JSONArray

/**
 * The editor page's content on leaving (getContent's result, a JSON string): unchanged, back to
 * the detail; changed, the dialog asks to save it (as the record keeps it) or leave it.
 */
class SummaryContentCallback(
    private val entity: RecordFileEntity,
    private val fragment: SummaryEditor
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val newContent = pageSummary(value, entity)
        if (newContent == entity.summary) {
            fragment.popBackStack()
            return
        }
        with(fragment.tipsOptionalButtonDialog) {
            setTitleRes(R.string.Unsaved_changes)
            setCancelTextRes(R.string.Do_not_save)
            setOnCancelListener(UnsavedPopBackAction(fragment))
            setSureTextRes(R.string.Save)
            setOnSureListener(UnsavedSaveAction(fragment, newContent))
            if (!isShowing) {
                show()
            }
        }
    }
}

/** The page's getContent result (a JSON string) as the record keeps a summary. */
fun pageSummary(value: String?, entity: RecordFileEntity): String {
    val text = if (value == null || value == "null") "" else JSONArray("[$value]").getString(0)
    return HomeStatusLiveData.markdown2PlainText(text, entity.sessionId)
}
