package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus
import logging.AppLog

/**
 * Handles the JumpRecordingInterface event and then hides the dashboard loading.
 * @param value The value received with the event.
 */
internal suspend fun FileFragment.showLoadingAfterJump(value: String) {
    AppLog.log("测试页面生命周期.JumpRecordingInterface:[$value]")

    navigateToRecording(false)

    // Posted only after navigateToRecording returns. If it throws, the dashboard loading is never
    // hidden.
    FlowEventBus.post("SHOW_LOADING_DashboardActivity", false)
}
