/*
 * Registers a DeviceSyncHandler for the fragment on the "DeviceSyncEvent" topic.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun subscribeDeviceSync(fragment: FileFragment) {
    FlowEventBus.subscribe("DeviceSyncEvent", DeviceSyncHandler(fragment))
}
