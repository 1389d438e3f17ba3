/*
 * Publishes the reference's current decibel reading to the DeviceReceiveDecibel bus.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlin.jvm.internal.Ref

internal suspend fun postSyncBleDecibel(decibel: Ref.DoubleRef) {
  FlowEventBus.post("DeviceReceiveDecibel", decibel.element)
}
