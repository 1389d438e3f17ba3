/*
 * Finishes a recording session on the device response: the recorder file is saved only when
 * saveFileFlag is set, and the recorder stops on pause only in that case. The session becomes
 * lastSessionId, and analytics events are logged for the finish, for the scene read from
 * preferences, and for a duration bucket computed from the file size. The persisted recording
 * state is cleared only when it belongs to this session. A RecordEnd event is posted last,
 * carrying item's session id rather than applied's.
 */
package ai.albeto.android.albeto.util.manager

import af.RecordEndRsp
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import android.os.Bundle
import com.torsatec.penblesdk.Constants.RecScene
import bundle.BundleBuilder
import analytics.Analytics
import logging.AppLog
import format.DurationCalculator

internal suspend fun TntManager.handleRecordEnd(applied: af.RecordEndRsp, isPause: Boolean, item: af.RecordEndRsp) {
  val tntManager = this
  // With the flag off nothing is saved, and RecorderManager is not stopped even when isPause is
  // true.
  if (!tntManager.saveFileFlag) {
      AppLog.d("文件不保存")
  } else {
      tntManager.saveRecorderFile(applied.sessionId, applied.fileSize)
      if (isPause) {
          RecorderManager.getInstance().stop()
      }
  }
  AppLog.i("返回结果: $applied")
  tntManager.lastSessionId = applied.sessionId
  Analytics.firebaseAnalytics.logEvent("app_finish_recording", BundleBuilder(7).bundle as Bundle)
  // The duration comes from the reported file size alone, not from any clock, so the buckets below
  // follow byte counts.
  val timeMillis = DurationCalculator.durationMs(applied.fileSize, 1)
  val sharedPreferences = PreferencesUtil.getInstance()
  // The scene comes from preferences, not from the response; only a stored CALL type counts as
  // call mode, and every other value falls to note mode.
  if (sharedPreferences.getInt("recorder_scene_key") == RecScene.CALL.type) {
      Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode", BundleBuilder(7).bundle as Bundle)
      // The ranges share their endpoints and `when` takes the first match, so exactly 300000 ms
      // logs _5m while 300001 logs _10m; anything above 3600000 ms or below 0 logs no bucket
      // event.
      when (timeMillis) {
          in 0..300000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_5m", BundleBuilder(7).bundle as Bundle)
          }
          in 300000L..600000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_10m", BundleBuilder(7).bundle as Bundle)
          }
          in 600000L..1200000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_20m", BundleBuilder(7).bundle as Bundle)
          }
          in 1200000L..1800000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_30m", BundleBuilder(7).bundle as Bundle)
          }
          in 1800000L..2400000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_40m", BundleBuilder(7).bundle as Bundle)
          }
          in 2400000L..3000000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_50m", BundleBuilder(7).bundle as Bundle)
          }
          in 3000000L..3600000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_callmode_60m", BundleBuilder(7).bundle as Bundle)
          }
      }
  } else {
      Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode", BundleBuilder(7).bundle as Bundle)
      // Same overlapping buckets as call mode, with the same first-match rule at each boundary.
      when (timeMillis) {
          in 0..300000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_5m", BundleBuilder(7).bundle as Bundle)
          }
          in 300000L..600000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_10m", BundleBuilder(7).bundle as Bundle)
          }
          in 600000L..1200000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_20m", BundleBuilder(7).bundle as Bundle)
          }
          in 1200000L..1800000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_30m", BundleBuilder(7).bundle as Bundle)
          }
          in 1800000L..2400000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_40m", BundleBuilder(7).bundle as Bundle)
          }
          in 2400000L..3000000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_50m", BundleBuilder(7).bundle as Bundle)
          }
          in 3000000L..3600000L -> {
              Analytics.firebaseAnalytics.logEvent("app_finish_recording_notemode_60m", BundleBuilder(7).bundle as Bundle)
          }
      }
  }

  val PREFERENCE_KEY_RECORDING_SESSION = PreferencesUtil.getInstance()
  // Ending a session other than the persisted one leaves that stored state untouched.
  if (applied.sessionId == PREFERENCE_KEY_RECORDING_SESSION.getLong("recording_session_key")) {
      tntManager.clearRecordingState()
  }
  FlowEventBus.post("RecordEnd", item.sessionId)
}
