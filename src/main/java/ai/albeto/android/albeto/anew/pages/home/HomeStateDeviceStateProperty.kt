/*
 * Keeps a private property reference that reads deviceState, a DeviceConnectModeStatus, from a
 * HomeState.
 */
package ai.albeto.android.albeto.anew.pages.home

import ai.albeto.android.albeto.common.dataSource.device.entity.DeviceConnectModeStatus
import kotlin.reflect.KProperty1
import state.HomeState

private val deviceStateProperty: KProperty1<HomeState, DeviceConnectModeStatus> = HomeState::deviceState
