/*
 * BLE callback that prints the isSuccess flag for a fileDataCheckSuspend command send.
 */
package ai.albeto.android.albeto.anew.flutter.device

import callback.BleCallback

object FileDataCheckCallback6 : BleCallback {
    override fun onCallback(isSuccess: Boolean) {
        println("fileDataCheckSuspend 命令发送:[$isSuccess]")
    }
}
