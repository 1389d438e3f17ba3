/*
 * Takes each DeviceConnectModeStatus emitted by an Rx stream and passes it to
 * HomeViewModel.updateState, wrapped in an ObserveDeviceConnectStatusLambda.
 */
package s

import ai.albeto.android.albeto.anew.pages.home.HomeViewModel
import ai.albeto.android.albeto.anew.pages.home.ObserveDeviceConnectStatusLambda
import ai.albeto.android.albeto.common.dataSource.device.entity.DeviceConnectModeStatus
import io.reactivex.rxjava3.functions.Consumer

/** Takes each device status into the home state. */
class CloudSettingChannelHandler(private val viewModel: HomeViewModel) : Consumer<DeviceConnectModeStatus> {
    override fun accept(status: DeviceConnectModeStatus) {
        // Runs once per emitted status, in emission order; repeats are not filtered here.
        viewModel.updateState(ObserveDeviceConnectStatusLambda(status))
    }
}
