/*
 * Registers a WifiTransferFailedHandler for the fragment on the "WiFIFastTransferFailed" bus
 * topic.
 */
package ai.albeto.android.albeto.anew.pages.filelist

import ai.albeto.android.albeto.base.util.FlowEventBus

internal suspend fun subscribeWifiTransferFailed(fragment: FileFragment) {
    FlowEventBus.subscribe("WiFIFastTransferFailed", WifiTransferFailedHandler(fragment))
}
