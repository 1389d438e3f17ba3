/*
 * Publishes the recording file name from a device record-start event on the "DeviceOpRecordStart"
 * flow event bus channel.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.base.util.FlowEventBus
import bleentity.OpRecordStartInfo

internal suspend fun postDeviceOpRecordStart(info : OpRecordStartInfo) {
    FlowEventBus.post("DeviceOpRecordStart", info.recordingFileName)
}
