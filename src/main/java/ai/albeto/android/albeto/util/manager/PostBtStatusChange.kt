/*
 * Publishes a device's Bluetooth status change as a (name, status) pair on the "BLEDeviceState"
 * flow event bus channel.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.base.util.FlowEventBus
import com.torsatec.penblesdk.entity.BluetoothStatus

internal suspend fun postBtStatusChange(deviceName: String, status: BluetoothStatus) {
    status.also {
        FlowEventBus.post("BLEDeviceState",Pair(deviceName, status))
    }
}
