/*
 * Prints the isSuccess flag reported for a syncAppFileDataSuspend command send.
 */
package ai.albeto.android.albeto.anew.flutter.device

import callback.BleCallback

object SyncAppFileDataCallback2: BleCallback {
    override fun onCallback(isSuccess: Boolean) {
        println("syncAppFileDataSuspend 命令发送:[$isSuccess]")
    }
}
