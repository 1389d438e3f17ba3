/*
 * Logs an app update event with its text, then shows the update dialog.
 */
package ai.albeto.android.albeto.anew.pages.home

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

fun HomeFragment.onAppVersionUpdate(it:String){
    AppLog.log("SHOW_APP_VERSION_UPDATE_DIALOG:[$it]")
    // Launching on the main dispatcher lets the dialog be built on the UI thread, whatever thread
    // delivered the event.
    GlobalScope.launch(Dispatchers.Main) {
        showUpdateDialog(it)
    }
}
