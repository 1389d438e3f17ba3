package d1

/** What the dashboard's screens ask of the recorder connection (DashboardViewModel.onConnectionEvent). */
sealed class ConnectionEvent {
    object Disconnect : ConnectionEvent()
    object Refresh : ConnectionEvent()
}

/** What the dashboard's model tells its screens about the recorder. */
sealed class DashboardEvent {
    object Disconnected : DashboardEvent()
    object Refresh : DashboardEvent()
    data class Error(val error: String) : DashboardEvent()
    data class SignalLight(val isOn: Boolean) : DashboardEvent()
}

/** Whether the dashboard is busy. */
data class LoadingState(val isLoading: Boolean = false)
