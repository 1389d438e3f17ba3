package ui

/** What the recording screen shows: the time recorded ([progress], ms) and the decibels so far ([dbList]). */
data class RecordingViewState(
    val progress: Long = 0L,
    val dbList: List<Double> = listOf(),
)
