package ai.albeto.android.albeto.anew.database.recordfile

/** The steps of a record's cloud transcription and summary, and the ways they end. */
enum class TranscriptionState(val value: Int) {
    IDLE(0),
    WAITING_START_TRANS(1),
    UPLOAD_MP3(2),
    CONVERTING_WAV(3),
    UPLOAD_WAV(4),
    CLOUD_ING(5),
    CLOUD_SUMMARY(6),
    CLOUD_FINISH(7),
    CLOUD_FINISH_TOO_SHORT(8),
    CLOUD_FINISH_NO_VOICE(9),
    CLOUD_TRANS_MEMBER_SHIP_FAIL(10),
    CLOUD_UPLOAD_MP3_FAIL(11),
    CLOUD_UPLOAD_WAV_FAIL(12),
    CLOUD_CONVERTING_WAV_FAIL(13),
    CLOUD_TRANS_FAIL(14),
    CLOUD_SUMMARY_FAIL(15),
}
