package o

import ai.albeto.android.albeto.anew.pages.audiodetail.AudioDetailViewModel
import ai.albeto.android.albeto.anew.pages.audiodetail.mindmap.MindMapFragment
import android.webkit.ValueCallback
import logging.AppLog

/** The mind map page's getResult(): "true" once it drew a map, which can then be exported. */
class MindMapValueCallback(private val fragment: MindMapFragment) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        AppLog.log("mindmap result:[$value]")
        AudioDetailViewModel.isExporting = value == "true"
    }
}
