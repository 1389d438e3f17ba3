/*
 * Callback that sends a Disconnect event to the dashboard activity's view model.
 */
package ai.albeto.android.albeto.dashboard

import dashboardmodel.DashboardEvent

class DisconnectDeviceConnectAction(private val activity: DashboardActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.handleEvent(DashboardEvent.Disconnect)
    }
}
