package ai.albeto.android.albeto.anew.database.recordfile

import ai.albeto.android.albeto.anew.api.bean.TranscriptionData
import ai.albeto.android.albeto.anew.database.tag.TagEntity
import ai.albeto.android.albeto.anew.manager.sync.SyncData
import ai.albeto.android.albeto.common.util.JsonUtils
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.storage.AppStorageLocator

/**
 * One recording of a pen session, local or in the cloud, keyed by `KeyBuilder.build(sn, sessionId)`.
 * The constructor takes the names its callers build it with; the stored columns are the properties.
 * Every parameter has a default, so Room reads rows through the no-argument constructor.
 */
@Entity(tableName = "record_files")
class RecordFileEntity(
    filename: String = "",
    sessionId: Long = 0L,
    userId: String = "",
    isRecording: Boolean = false,
    hasTransFile: Boolean = false,
    fileDuration: Long = 0L,
    fileSize: Long = 0L,
    audioChannelCount: Int = 1,
    fileName: String = filename,
    fullName: String = "",
    fileMD5: String = "",
    isExisting: Boolean = false,
    cloudId: String = "",
    timezoneMinutes: Int = 0,
    timezoneDSTAdjustMinutes: Int = 0,
    fileDetail: List<TranscriptionData> = ArrayList(),
    aiContent: String = "",
    tagIdList: List<String> = ArrayList(),
    keywords: List<String> = ArrayList(),
    scene: Int = 1,
    recScene: Int = scene,
    isSync: Boolean = false,
    cloudDeleteState: Int = DeleteState.NONE.value,
    version: Long = 0L,
) {
    @PrimaryKey
    var key: String = filename
    var sessionId: Long = sessionId
    /** Serial number of the pen that made the recording. */
    var sn: String = userId
    var isRecording: Boolean = isRecording
    var hasTransFile: Boolean = hasTransFile
    /** Milliseconds. */
    var duration: Long = fileDuration
    var fileSize: Long = fileSize
    var audioChannelCount: Int = audioChannelCount
    /** The name shown to the user. */
    var fileName: String = fileName
    /** The cloud's name of the audio file, with its extension. */
    var fullName: String = fullName
    var fileMD5: String = fileMD5
    /** The audio is on this phone, whole. */
    var isExisting: Boolean = isExisting
    /** "" until the record is uploaded. */
    var cloudId: String = cloudId
    var timeZone: Int = timezoneMinutes
    var timezoneMin: Int = timezoneDSTAdjustMinutes
    var transcription: List<TranscriptionData> = fileDetail
    var summary: String = aiContent
    var tagIdList: List<String> = tagIdList
    var keywords: List<String> = keywords
    var scene: Int = recScene
    var isSync: Boolean = isSync
    var deleteState: Int = cloudDeleteState
    /** The cloud's version of the record; -1 marks a conflict. */
    var version: Long = version
    var hasEdit: Boolean = false
    var transcriptionState: Int = TranscriptionState.IDLE.value
    var transcriptionErrorTip: String = ""
    var summaryErrorTip: String = ""
    var isNew: Boolean = false
    /**
     * The playable audio (mp3) on this phone. A new record starts at its session's file (the
     * Opus path); a download from the cloud swaps the extension for the cloud file's.
     */
    var filePath: String = AppStorageLocator.instance.getUserRecordPath(userId, sessionId)
    var lastEditTime: Long = 0L
    var isGuide: Boolean = false
    /** The signed-in user the record belongs to; set when it is inserted. */
    var owner: String = ""

    @Ignore
    var syncData: SyncData = SyncData()
    @Ignore
    var syncFailCount: Int = 0
    @Ignore
    var tagEntityList: List<TagEntity> = ArrayList()

    /** The pen's Opus data of this session, as synced. */
    val opusPath: String
        get() = AppStorageLocator.instance.getUserRecordPath(sn, sessionId)

    val audioDbPath: String
        get() = AppStorageLocator.instance.getAudioDbPath(sn, sessionId)

    /** A copy to change and save, leaving this one as it is. */
    fun makeNew(): RecordFileEntity = JsonUtils.fromJson(JsonUtils.toJson(this), RecordFileEntity::class.java)
}
