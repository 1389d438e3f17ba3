/*
 * Turns tip codes posted on the event bus for DashboardActivity into a TipsButtonDialog shown on
 * the main thread. It uses the activity's shared dialog and loading overlay.
 */
package ai.albeto.android.albeto.dashboard

import ai.albeto.android.albeto.R
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.component.dialog.TipsButtonDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.AppLog

internal class DeviceRecordTipCollector(private val activity: DashboardActivity) {
  suspend fun run() {
    FlowEventBus.subscribe<Int>(
        "SHOW_DEVICE_RECORD_TIP_DashboardActivity") { tipType ->
      AppLog.d("SHOW_DEVICE_RECORD_TIP:[$tipType]")
      // GlobalScope means this work is not cancelled with the activity.
      GlobalScope.launch(Dispatchers.Main) {
        // The overlay is hidden for every tip type, even 0 and 4, which show nothing.
        activity.hideLoadingOverlay()
        // Tip types 0 and 4 show no dialog
        when (tipType) {
          0, 4 ->
            return@launch

          else -> Unit
        }
        // One dialog instance is reused, so each tip overwrites the previous title and message.
        val tipsButtonDialog: TipsButtonDialog = activity.tipsButtonDialog
        tipsButtonDialog.setCompleteTextRes(R.string.myDevice_ISee)
        // Example: 1 gives the low-storage message, 2 the failed-start message asking to exit
        // first, and any other code, such as 3, the hardware-exception message.
        when (tipType) {
          1 -> {
            tipsButtonDialog.setTitleRes(R.string.myDevice_DigitalRecorderThereIsInsufficientSpaceOnDisk)
            tipsButtonDialog.setMessageRes(R.string.myDevice_YourDeviceMemoryStorageIsLessThan500MbPleaseSaveRecordingToYourComputerDeleteFilesToReleaseMemoryStorage)
          }

          2 -> {
            tipsButtonDialog.setTitleRes(R.string.record_FailedToStartRecording)
            tipsButtonDialog.setMessageRes(R.string.record_FailedToStartRecordingPleaseExitFirst)
          }

          else -> {
            tipsButtonDialog.setTitleRes(R.string.record_FailedToStartRecording)
            tipsButtonDialog.setMessageRes(R.string.record_HardwareException)
          }
        }
        tipsButtonDialog.show()
      }
    }
  }
}
