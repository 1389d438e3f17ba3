package state

/** The profile page's state: whether the user has a pen bound in the cloud, and the user's e-mail. */
data class HistoryBindState(
    val hasDevice: Boolean = false,
    val email: String = ""
)

/** What the profile page hears from its view model: the pen's Bluetooth status changed. */
sealed class ProfileEvent {
    object RecordingStatusChanged : ProfileEvent()
}
