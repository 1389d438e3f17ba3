/*
 * Handles a device's record-stop event. It resets the shared connection state, saves the finished
 * recording when saveFileFlag is set, and clears the stored recording session when the stopped
 * file matches it. It then logs analytics bucketed by scene and duration, and finally posts
 * "RecordEnd" on the flow event bus. wasPending must be read before cachedFlag is reset, because
 * the reset would lose whether the recording was pending.
 */
package ai.albeto.android.albeto.util.manager

import ai.albeto.android.albeto.anew.global.GlobalDeviceState
import ai.albeto.android.albeto.base.util.FlowEventBus
import ai.albeto.android.albeto.common.util.PreferencesUtil
import analytics.Analytics
import android.os.Bundle
import logging.AppLog
import bleentity.OpRecordStopInfo
import bundle.BundleBuilder
import com.torsatec.penblesdk.Constants.RecScene
import format.TimeUtil

//录音停止操作的回调
internal suspend fun TntManager.onDeviceOpRecordStop(info : OpRecordStopInfo)  {
    // Only an explicit false counts as pending; null and true both give false.
    val wasPending = GlobalDeviceState.cachedFlag == false  // 保存处理前的状态

    // Reasons 3 and 4 keep the connection state and cachedFlag, and every other reason clears
    // both.
    if (info.reason != 3 && info.reason != 4) {
        GlobalDeviceState.isConnected.postValue(null)
        GlobalDeviceState.cachedFlag = null
    }

    // A file name of 0 skips saving, session clearing and all analytics, though "RecordEnd" is
    // still posted.
    if (info.recordingFileName != 0L) {



        AppLog.i("文件是否需要保存 $saveFileFlag 录音是否暂停 $wasPending")
        // saveFileFlag 说明文件需要保存，不管是否暂停时结束录音
        if (saveFileFlag) {
            saveRecorderFile(info.recordingFileName, info.recordingDuration)
            // 只在之前为暂停状态时切换回正常状态
            if (wasPending) {
                // The pending status is toggled only when the file was saved and was pending
                // before this event.
                RecorderManager.getInstance().changeSavePendingStatus()  // 切换回之前的状态
            }
        }

        // The default recording state is cleared only for the file stored under
        // recording_session_key.
        if (info.recordingFileName == PreferencesUtil.getInstance().getLong("recording_session_key")) {
            clearRecordingStateDefault()
        }

        Analytics.firebaseAnalytics.logEvent("device_finish_recording", BundleBuilder(7).bundle as Bundle)

        // The thresholds below are in milliseconds, so 300000 is 5 minutes.
        val recMinite: Long = TimeUtil.toMillis(info.recordingDuration)

        // Only the stored CALL scene takes the callmode branch, and any other or missing scene
        // falls to notemode.
        if(PreferencesUtil.getInstance().getInt("recorder_scene_key") == RecScene.CALL.type) {
            Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode", BundleBuilder(7).bundle as Bundle)
            // Each range includes both ends, but the earlier branch wins, so exactly 300000 counts
            // as 5m and 450000 counts as 10m. A negative value or one above 3600000 logs only the
            // general callmode event.
            if (0L <= recMinite && recMinite <= 300000L) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_5m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 600000L && 300000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_10m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 1200000L && 600000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_20m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 1800000L && 1200000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_30m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 2400000L && 1800000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_40m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 3000000L && 2400000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_50m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 3600000L && 3000000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_callmode_60m", BundleBuilder(7).bundle as Bundle)
            }
        } else {

            Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode", BundleBuilder(7).bundle as Bundle)
            // This uses the same buckets as the call branch: 0 to 300000 is 5m, and so on up to
            // 3600000 for 60m.
            if (0L <= recMinite && recMinite <= 300000L) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_5m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 600000L && 300000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_10m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 1200000L && 600000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_20m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 1800000L && 1200000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_30m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 2400000L && 1800000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_40m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 3000000L && 2400000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_50m", BundleBuilder(7).bundle as Bundle)
            } else if (recMinite <= 3600000L && 3000000L <= recMinite) {
                Analytics.firebaseAnalytics.logEvent("device_finish_recording_notemode_60m", BundleBuilder(7).bundle as Bundle)
            }
        }
    }
    // This is posted for every stop, including file name 0 and reasons 3 and 4.
    FlowEventBus.post("RecordEnd", info.recordingFileName)
}
