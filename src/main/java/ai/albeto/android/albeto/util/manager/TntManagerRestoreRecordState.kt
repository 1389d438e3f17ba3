/*
 * Asks the device for its record state through a callback wrapped as a suspend call. If the
 * reported session matches the persisted one, syncing resumes with file saving turned off.
 * Otherwise stored state is cleared and a new sync record starts.
 */
package ai.albeto.android.albeto.util.manager

import af.RecordStateRsp
import ai.albeto.android.albeto.common.util.PreferencesUtil
import com.blankj.utilcode.util.FileUtils
import logging.AppLog
import kotlinx.coroutines.suspendCancellableCoroutine
import q1.RecordStateKind
import kotlin.coroutines.resume

internal suspend fun TntManager.restoreRecordState(scene: Int) {
  val tntManager = this
  val requestResult = suspendCancellableCoroutine<RecordStateRsp> {
      // The request uses the stored scene; the scene parameter only reaches startSyncRecord.
      TntManager.getInstance().bleAgent.requestRecordState(PreferencesUtil.getInstance().getInt("recorder_scene_key"), RecordStateKind) { result ->
          it.resume(result)
      }
  }
  val PREFERENCE_KEY_RECORDING_SESSION = PreferencesUtil.getInstance().getLong("recording_session_key")
  if (requestResult.sessionId == PREFERENCE_KEY_RECORDING_SESSION) {
      // handleRecordEnd reads this flag and will skip saving the resumed file.
      tntManager.saveFileFlag = false
      AppLog.d("currentRecordIsSaveFile3 = [false]")
      AppLog.d("恢复之前的同步信息，但是不保存该文件")
      tntManager.lastSessionId = requestResult.sessionId
      val deviceBindSnKey = PreferencesUtil.getInstance().getString("device_bind_sn_key")
      tntManager.saveBindToken(deviceBindSnKey, PREFERENCE_KEY_RECORDING_SESSION)
      FileUtils.delete(tntManager.bindToken)
      tntManager.syncBleFile(PREFERENCE_KEY_RECORDING_SESSION, requestResult.fileSize)
  } else {
      AppLog.d("不恢复之前的同步文件,开始录音和开始同步文件")
      tntManager.clearRecordingState()
      tntManager.startSyncRecord(scene)
  }
}
