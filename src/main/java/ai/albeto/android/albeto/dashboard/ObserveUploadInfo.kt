/*
 * Passes each "UPLOAD_INFO" bus payload, of any type, unchanged to fileRepository.uploadInfo after
 * logging it.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

suspend fun DashboardActivity.observeUploadInfo() {
    FlowEventBus.subscribe<Any>("UPLOAD_INFO") {
        AppLog.log("UPLOAD_INFO:[$it]")
        // The upload runs in its own coroutine, so the callback returns without waiting.
        GlobalScope.launch(Dispatchers.Default) {
            fileRepository.uploadInfo(it)
        }
    }
}
