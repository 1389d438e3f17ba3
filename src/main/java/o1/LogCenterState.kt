package o1

/** The log centre: whether it is busy, and the log folder's size as text ("" when unknown). */
data class LogCenterState(
    val isLoading: Boolean = false,
    val logFileSize: String = ""
)
