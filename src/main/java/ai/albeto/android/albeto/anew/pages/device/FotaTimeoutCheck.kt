package ai.albeto.android.albeto.anew.pages.device

import ai.albeto.android.albeto.util.manager.TntManager
import kotlinx.coroutines.delay

suspend fun MyDeviceViewModel.fotaTimeoutCheck() {
    TntManager.getInstance().bleAgent.setScanning(true)
    // wait one minute, then report a timeout if the update is still pending
    delay(1 * 60 * 1000)
    // The flag lives on the class rather than the instance, and it is checked only once the delay
    // ends.
    if (MyDeviceViewModel.isFotaPending) handleOtaResult(99)
}
