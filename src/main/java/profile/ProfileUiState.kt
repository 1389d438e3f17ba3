package profile

/** The personal-information screen: loading, and the signed-in user's email. */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val email: String = ""
)

sealed class ProfileUiEvent {
    data class ShowError(val message: String) : ProfileUiEvent()
}
