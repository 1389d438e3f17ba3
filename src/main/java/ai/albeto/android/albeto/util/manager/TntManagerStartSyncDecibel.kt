/*
 * Posts the decibel value held in the shared reference on DeviceReceiveDecibel.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.base.util.FlowEventBus
import kotlin.jvm.internal.Ref

internal suspend fun postStartSyncDecibel(decibel: Ref.DoubleRef) {
  FlowEventBus.post("DeviceReceiveDecibel", decibel.element)
}
