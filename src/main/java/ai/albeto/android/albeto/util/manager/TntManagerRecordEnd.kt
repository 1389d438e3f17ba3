package ai.albeto.android.albeto.util.manager

import af.RecordEndRsp
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Bundle
import com.torsatec.penblesdk.Constants.RecScene
import bundle.BundleBuilder
import analytics.Analytics
import logging.AppLog
import q1.DurationCalculator

/**
 * Finishes a recording: saves the file if enabled, logs analytics, clears persisted state for the
 * ended session, then posts "RecordEnd".
 */
internal suspend fun TntManager.handleRecordEnd(applied: af.RecordEndRsp, isPause: Boolean, item: af.RecordEndRsp) {
  val tntManager = this
  // The recorder is stopped here only when the file is saved and isPause is set.
  if (!tntManager.saveFileFlag) {
      kj.AppLog.d("文件不保存")
  } else {
      tntManager.saveRecorderFile(applied.sessionId, applied.fileSize)
      if (isPause) {
          RecorderManager.getInstance().stop()
      }
  }
  kj.AppLog.i("返回结果: $applied")
  // Set whatever the save flag was, before the persisted state check below.
  tntManager.lastSessionId = applied.sessionId
  k.Analytics.firebaseAnalytics.logEvent("app_finish_recording", d6.BundleBuilder(7).bundle as Bundle)
  val timeMillis = q1.DurationCalculator.durationMs(applied.fileSize, 1)
  val sharedPreferences = PreferencesUtil.preferences
  // The scene stored in preferences decides between call and note events, not anything in the
  // response.
  if (sharedPreferences.getInt("recorder_scene_key") == RecScene.CALL.type) {
      k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode", d6.BundleBuilder(7).bundle as Bundle)
      // The ranges share their end points and the first match wins, so exactly 300000 ms logs the
      // 5m event. Durations above 3600000 ms or below 0 log only the mode event.
      when (timeMillis) {
          in 0..300000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_5m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 300000L..600000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_10m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 600000L..1200000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_20m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 1200000L..1800000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_30m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 1800000L..2400000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_40m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 2400000L..3000000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_50m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 3000000L..3600000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_60m", d6.BundleBuilder(7).bundle as Bundle)
          }
      }
  } else {
      k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode", d6.BundleBuilder(7).bundle as Bundle)
      when (timeMillis) {
          in 0..300000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_5m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 300000L..600000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_10m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 600000L..1200000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_20m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 1200000L..1800000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_30m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 1800000L..2400000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_40m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 2400000L..3000000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_50m", d6.BundleBuilder(7).bundle as Bundle)
          }
          in 3000000L..3600000L -> {
              k.Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_60m", d6.BundleBuilder(7).bundle as Bundle)
          }
      }
  }

  val PREFERENCE_KEY_RECORDING_SESSION = PreferencesUtil.preferences
  // Persisted recording state is cleared only when the ended session is the tracked one; other
  // sessions leave it untouched.
  if (applied.sessionId == PREFERENCE_KEY_RECORDING_SESSION.getLong("recording_session_key")) {
      tntManager.clearRecordingState()
  }
  // Posted last, after state is cleared, with the session id from item rather than applied.
  FlowEventBus.post("RecordEnd", item.sessionId)
}
