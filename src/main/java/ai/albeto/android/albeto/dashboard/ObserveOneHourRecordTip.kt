/*
 * Shows the one-hour recording tip dialog whenever a "SHOW_ONE_HOUR_RECORD_TIP" bus event arrives,
 * unless the user has turned the tip off in preferences.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

suspend fun DashboardActivity.observeOneHourRecordTip() {
    FlowEventBus.subscribe<String>("SHOW_ONE_HOUR_RECORD_TIP") {
        AppLog.log("SHOW_ONE_HOUR_RECORD_TIP:[$it]")
        // The bus callback only logs and hands off; the dialog is touched only on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            //如果未关闭过一小时录音提示，则弹窗提示
            if (!PreferencesUtil.getInstance().getBoolean("DONT_SHOW_RECORDING_ONE_HOUR_TIP")) {
                oneHourRecordDialog.onCheckedChange = oneHourRecordListener
                // Repeated events while the dialog is open don't call show() again.
                if (!oneHourRecordDialog.isShowing) oneHourRecordDialog.show()
            }
        }
    }
}
