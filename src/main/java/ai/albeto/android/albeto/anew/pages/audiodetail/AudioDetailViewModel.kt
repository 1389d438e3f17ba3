package ai.albeto.android.albeto.anew.pages.audiodetail

import ai.albeto.android.albeto.anew.api.bean.FileBean
import ai.albeto.android.albeto.anew.api.repository.FileRepository
import ai.albeto.android.albeto.anew.api.repository.ShareUrlRequest
import ai.albeto.android.albeto.anew.database.recordfile.RecordFileEntity
import ai.albeto.android.albeto.anew.player.PlayAudioManager
import ai.albeto.android.albeto.anew.player.PlayState
import ai.albeto.android.albeto.base.ui.BaseViewModel
import ai.albeto.android.albeto.base.util.FlowEventBus
import androidx.lifecycle.MutableLiveData
import dispatchers.CoroutineDispatchers
import logging.AppLog
import java.io.File

/** The recording detail screen's model: the record shown, its playback, share and export. */
class AudioDetailViewModel(
    dispatchers: CoroutineDispatchers,
    private val fileRepository: FileRepository,
) : BaseViewModel(dispatchers) {
    companion object {
        /** The record the detail screen shows; the managers post it again when they change it. */
        val curRecordFileEntity = MutableLiveData<RecordFileEntity?>()

        /** The mind map page has drawn a map, so it can be exported or shared. */
        var isExporting = false
    }

    /** The shown record's playback state (IDLE while another record is in the player). */
    val playState: PlayState
        get() {
            val key = curRecordFileEntity.value?.key ?: return PlayState.IDLE
            if (PlayAudioManager.currentRecord?.key != key) return PlayState.IDLE
            return PlayAudioManager.playStates[key] ?: PlayState.IDLE
        }

    /** Loads the record into the player (a no-op when it is already there). */
    fun playRecordFile(entity: RecordFileEntity) {
        PlayAudioManager.play(entity)
    }

    /** Plays the shown record from where it stands; from the start once it played to its end. */
    fun playAudio() {
        val entity = curRecordFileEntity.value ?: return
        if (PlayAudioManager.currentRecord?.key != entity.key) {
            playRecordFile(entity)
        }
        if (playState == PlayState.END) {
            PlayAudioManager.seekToMillis(0L)
        }
        PlayAudioManager.start()
    }

    /** The play button: pauses a playing record, else plays it. */
    fun togglePlay() {
        if (playState == PlayState.PLAY) PlayAudioManager.pause() else playAudio()
    }

    /** Asks the backend for a share link of the chosen parts; the link goes out as "ShareMsg". */
    fun shareUrl(types: Set<String>) {
        val entity = curRecordFileEntity.value ?: return
        launchIo {
            val rsp = try {
                ShareUrlRequest(
                    fileRepository, entity.cloudId,
                    hasSummary = types.contains("SHARE_SUMMARY"),
                    hasAudio = types.contains("SHARE_AUDIO"),
                    hasMindmap = types.contains("SHARE_MINDMAP"),
                    hasTranscrption = types.contains("SHARE_TRANSCRIPTION"),
                )()
            } catch (e: Exception) {
                AppLog.error("shareUrl", e)
                null
            }
            if (rsp is FileBean.ShareUrlRsp && rsp.isSuccess()) {
                FlowEventBus.post("ShareMsg", rsp.url)
            } else {
                FlowEventBus.post("SHOW_TOAST_DashboardActivity", rsp?.msg ?: "Share failed")
            }
        }
    }

    /** Shares the record's audio file ("ShareSimpleFile": its path and label). */
    fun exportAudio() {
        val entity = curRecordFileEntity.value ?: return
        launchIo {
            if (File(entity.filePath).exists()) {
                FlowEventBus.post("ShareSimpleFile", Pair(entity.filePath, "Audio"))
            } else {
                FlowEventBus.post("SHOW_TOAST_DashboardActivity", "Fail")
            }
        }
    }

    /** Asks the mind map page for its image (it answers by sharing it). */
    fun downloadMindmap(type: Int) {
        AppLog.log("downloadMindmap:[$type]")
        launchIo { FlowEventBus.post("DownloadMindMap", "$type") }
    }
}
