/*
 * Reads the recorder's connection from the Flutter BLE agent once per subscription. Connected maps
 * to BLE_CONNECTED; anything else maps to OFFLINE, including an exception thrown by the agent. The
 * single shared instance keeps no state, so any number of Flowable.create calls can use it.
 */
package v1

import ai.albeto.android.albeto.anew.data.ConnectionMode
import ai.albeto.android.albeto.anew.flutter.device.FlutterDeviceManager
import ai.albeto.android.albeto.common.dataSource.device.entity.DeviceConnectModeStatus
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/** Emits the recorder's connection as it is now, then completes (callers repeat it to poll). */
class DeviceStatusSource private constructor() : FlowableOnSubscribe<DeviceConnectModeStatus> {
    override fun subscribe(emitter: FlowableEmitter<DeviceConnectModeStatus>) {
        val connected = runCatching { FlutterDeviceManager.getBleAgent().isConnected }.getOrDefault(false)
        emitter.onNext(DeviceConnectModeStatus(if (connected) ConnectionMode.BLE_CONNECTED else ConnectionMode.OFFLINE))
        emitter.onComplete()
    }

    companion object {
        val instance = DeviceStatusSource()
    }
}
