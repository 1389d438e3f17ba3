/*
 * Reacts to a cloud-bound network error by clearing the nearby-device list and rescanning.
 */
package ai.albeto.android.albeto.anew.pages.device.connect

class CloudBoundNetworkErrorClearAction(private val fragment: DeviceConnectionFragment) :
    () -> Unit {

    override fun invoke() =  fragment.clearNearbyDevices()
}
