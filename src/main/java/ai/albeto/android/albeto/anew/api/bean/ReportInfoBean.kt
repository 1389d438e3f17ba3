package ai.albeto.android.albeto.anew.api.bean

/**
 * The reports the app posts on "UPLOAD_INFO"; the dashboard hands each to the backend as the
 * info of FileRepository.uploadInfo.
 */
object ReportInfoBean {
    const val copy_summary = "copy_summary"
    const val copy_transcription = "copy_transcription"
    const val export_summary = "export_summary"
    const val export_transcription = "export_transcription"
    const val export_mindmap = "export_mindmap"

    /** One finished upload: kB per second, ms taken, bytes, its error text, the record key, and whether only the audio went up (for a transcription). */
    data class FileUploadInfo(
        val speed: Float,
        val cost: Long,
        val size: Long,
        val error: String,
        val key: String,
        val fileOnly: Boolean
    )

    /** A copy or export of a record's content ([type] is one of the constants above). */
    data class ShareInfo(val type: String, val cloudId: String, val key: String)

    /** Why the user closed the account. */
    data class CancelReason(val reasons: List<String>)
}
