/*
 * Logs a failed tag deletion with its file id, then shows the failure dialog.
 */
package ai.albeto.android.albeto.anew.pages.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

fun HomeFragment.onDeleteTagFail(fileId:String){
    AppLog.log("DELETE_TAG_FAIL:[$fileId]")
    // Runs on the main dispatcher so the dialog is touched on the UI thread; the file id is only
    // logged.
    GlobalScope.launch(Dispatchers.Main) {
        showDeleteTagFailDialog()
    }
}
