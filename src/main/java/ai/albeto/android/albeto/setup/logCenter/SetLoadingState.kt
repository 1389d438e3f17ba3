package ai.albeto.android.albeto.setup.logCenter

import o1.LogCenterState

// Updates only the loading flag of the log center state.
class SetLoadingState(private val isLoading: Boolean) : (LogCenterState) -> LogCenterState {
    /**
     * A new state is returned, and the passed one is left unchanged.
     */
    override fun invoke(state: LogCenterState): LogCenterState {
        return state.copy(
            isLoading = isLoading
        )
    }

}
