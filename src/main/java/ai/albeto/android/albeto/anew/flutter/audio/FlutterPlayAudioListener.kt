/*
 * Forwards player callbacks to FlutterPlayAudioManager. A progress tick updates its curTime and is
 * reported only while needNotifyProgress is set. A stop is reported as the END state with
 * FlutterAudioPlayUtils.curSpeed.
 */
package ai.albeto.android.albeto.anew.flutter.audio

import ai.albeto.android.albeto.anew.flutter.bean.FlutterAudioData
import ai.albeto.android.albeto.anew.player.PlayState

class FlutterPlayAudioListener : FlutterAudioPlayUtils.PlayListener {

    override fun playProgress(audioData: FlutterAudioData, time: Long) {
        if (!FlutterPlayAudioManager.needNotifyProgress) {
            return
        }

        FlutterPlayAudioManager.curTime = time
        // Reports for curAudioData (the player's own audioData once none is current). A missing
        // duration falls back to 1.
        FlutterPlayAudioManager.notifyPlayProgress(FlutterPlayAudioManager.curAudioData ?: audioData, (FlutterPlayAudioManager.curAudioData ?: audioData).duration?:1, time.toInt())
    }

    override fun stopPlay(audioData: FlutterAudioData) {
        // Like progress, the stop is reported for curAudioData when one is set, which may not be
        // the audio that stopped.
        FlutterPlayAudioManager.notifyPlayState(FlutterPlayAudioManager.curAudioData ?: audioData, PlayState.END, FlutterAudioPlayUtils.curSpeed)
    }

}
