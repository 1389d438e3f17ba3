package ai.albeto.android.albeto.anew.api.bean

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * One segment of a transcription; times are milliseconds from the start of the recording.
 */
@Parcelize
data class TranscriptionData(
    val content: String,
    val end_time: Long,
    val start_time: Long
) : Parcelable {
    /** The segment now playing; kept out of the JSON and the Parcel. */
    @IgnoredOnParcel
    @Transient
    private var selected: Boolean = false

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    fun isSelected() = selected
}
