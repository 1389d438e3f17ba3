package ai.albeto.android.albeto.anew.database.transcriptiondata

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The transcription task of one record (by its key): the language asked for, whether to transcribe
 * again, the summary type, and the cloud ids and post id the task goes on with.
 */
@Entity(tableName = "transcription_data")
class TranscriptionStateData(
    fileName: String = "",
    language: String? = "auto",
    isNeetReTranscribe: Boolean = false,
    chatLLMType: String = "",
    createTimestamp: Long = 0L,
    taskTag: String = "",
    ownerId: String = "",
) {
    @PrimaryKey
    var key: String = fileName
    var transLan: String? = language
    var needReTrans: Boolean = isNeetReTranscribe
    var transSummaryType: String = chatLLMType
    var summaryPostId: Long = createTimestamp
    /** The cloud file the transcription was asked for; "" until then. */
    var transFileId: String = taskTag
    /** The cloud file the summary was asked for; "" until then. */
    var summaryFileId: String = ownerId
}
