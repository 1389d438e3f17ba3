package n

import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import android.webkit.ValueCallback
import logging.AppLog

/** The editor page's answer to setContent: logged with the record and the editor's [editorType]. */
class SetContentCallback(private val entity: RecordFileEntity, private val editorType: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        AppLog.d("setContent[$editorType] ${entity.sessionId}: $value")
    }
}
