/*
 * A reducer for updateState that discards the previous state and builds a new HomeState from the
 * given connect status alone.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.common.dataSource.device.entity.DeviceConnectModeStatus
import y.HomeState

class ObserveDeviceConnectStatusLambda(
    private val status: DeviceConnectModeStatus,
) : (HomeState) -> HomeState {
    override operator fun invoke(prev: HomeState): HomeState {
        return HomeState(status)
    }
}
