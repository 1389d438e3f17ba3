package recordersetting

/** What the recorder settings screen is told to do. */
sealed class RecorderSettingsUiState {
    /** The recorder went away: the screen closes. */
    object Dismiss : RecorderSettingsUiState()
}
